package unnamed;

/**
 * Player fields are public. The getters replace null with a default and store it back.
 */
public final class PlayerProfile
{
    public String name=null;
    public String title=null;    

    //alias
    public String alias=null;//alias                
    //个人签言
    public String remark=null;//个人签言
    //字符串
    public String valueB=null;
    //字符串
    public String valueC=null;
    //字符串
    public String valueD=null;
    //字符串
    public String valueE=null;
    //字符串
    public String valueA=null;
    
    public int intValueA=0;
    public int intValueB=0;
    public int intValueC=0;
    public int intValueD=0;
    public int intValueE=0;
    
    //最新更新的时间
    public long lastUpdated=0;

    /**
     * Stores "0" on the first read of a null field, so later direct reads of valueA also see "0".
     * The other value getters do the same.
     */
    public final String getValueA()
    {
        if(valueA==null)valueA="0";
        return valueA;       
    }
    
    public final String getValueB()
    {
        if(valueB==null)valueB="0";
        return valueB;               
    }
    
    public final String getValueC()
    {
        if(valueC==null)valueC="0";
        return valueC;               
    }
    public final String getValueD()
    {
        if(valueD==null)valueD="0";
        return valueD;               
    }
    public final String getValueE()
    {
        if(valueE==null)valueE="0";
        return valueE;               
    }     
    
    
    
    //等级显示
    public final String getRankTitle(GameController game,int glevel)
    {            
        // Maps levels 0 to 17 to rank titles. Negative or higher levels get the level-0 title. The
        // game parameter is not used.
        String grankTitle=null;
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
        // Falls back to name when there is no alias, and to "" when both are null. Unlike the
        // other getters, it stores nothing.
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
        // Afterward name is never null, so later getAlias calls return it instead of "".
        if(name==null)
        {
            name="";
        }
        return name;
    }

    //获得标题
    public final String getTitle()
    {
        // Stores "" so the title field stays non-null after the first read.
        if(title==null)
        {
            title="";
        }
        return title;
    }
}
