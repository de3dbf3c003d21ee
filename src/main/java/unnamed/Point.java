/*
 * Mutable pair of a column and a row; the no-argument form starts at 0,0.
 */
package unnamed;

public final class Point
{
    public int col;
    public int row;
    
    public Point(int x,int y)
    {
        col=x;
        row=y;
    }
    
    public Point()
    {
        this(0,0);
    }
}
