/*
 * Holds one player's account data and statistics: name, password, alias, remark, string counters,
 * room and seat numbers and a score. The counter getters, getName and getPassword replace a null
 * field with a default and store it. getAlias falls back to the name without storing anything, and
 * getRankTitle turns a level number into a title.
 */
package unnamed;

public final class PlayerProfile
{
    public String name=null;
    public String password=null;    

    //alias
    public String alias=null;//alias                
    //个人签言
    public String remark=null;//个人签言
    //字符串
    public String wealth=null;
    //字符串
    public String wins=null;
    //字符串
    public String draws=null;
    //字符串
    public String disconnects=null;
    //字符串
    public String totalGames=null;
    
    public int room=0;
    public int intValueB=0;
    public int seat=0;
    public int gender=0;
    public int soundOff=0;
    
    //积分
    public long score=0;

    /**
     * Stores "0" on the first read of a null field, so later direct reads of totalGames also see
     * "0". The other value getters do the same.
     */
    public final String getTotalGames()
    {
        if(totalGames==null)totalGames="0";
        return totalGames;       
    }
    
    public final String getWealth()
    {
        if(wealth==null)wealth="0";
        return wealth;               
    }
    
    public final String getWins()
    {
        if(wins==null)wins="0";
        return wins;               
    }
    public final String getDraws()
    {
        if(draws==null)draws="0";
        return draws;               
    }
    public final String getDisconnects()
    {
        if(disconnects==null)disconnects="0";
        return disconnects;               
    }     
    
    
    
    //等级显示
    public final String getRankTitle(GameController game,int glevel)
    {            
        String grankTitle=null;
        // Levels 0 to 17 each have their own title; any other value, negative or above 17, gets
        // the level 0 title.
        switch(glevel)
        {
            case 0:
                grankTitle="草寇";
                break;
            case 1:
                grankTitle="士兵";
                break;
            case 2:
                grankTitle="衙役";
                break;
            case 3:
                grankTitle="县丞";
                break;
            case 4:
                grankTitle="都尉";
                break;
            case 5:
                grankTitle="校尉";
                break;
            case 6:
                grankTitle="参将";
                break;
            case 7:
                grankTitle="副将";
                break;
            case 8:
                grankTitle="常侍";
                break;
            case 9:
                grankTitle="中郎将";
                break;
            case 10:
                grankTitle="巡抚";
                break;
            case 11:
                grankTitle="太守";
                break;
            case 12:
                grankTitle="刺史";
                break;
            case 13:
                grankTitle="总督";
                break;
            case 14:
                grankTitle="将军";
                break;
            case 15:
                grankTitle="丞相";
                break;
            case 16:
                grankTitle="大将军";
                break;
            case 17:
                grankTitle="帝王";
                break;
            default:
                grankTitle="草寇";
                break;
        }
        return grankTitle;
    }
    
    //得到别名
    public final String getAlias()
    {
        // A null alias reads as the name, or as "" when the name is also null. The alias field
        // itself stays null, so a name set later still shows through.
        if(alias==null)
        {        
            if(name!=null)
            {           
                return ""+name;
            }
            else
                return "";
        }
        else
        {
            return alias;
        }    
    }

    //玩家名称
    public final String getName()
    {
        if(name==null)
        {
            // Stored, so later direct reads of name see "" rather than null.
            name="";
        }
        return name;
    }

    //获得密码
    public final String getPassword()
    {
        // Stores "" so the password field stays non-null after the first read.
        if(password==null)
        {
            password="";
        }
        return password;
    }
}
