/*
 * Registration form that asks only for a password and checks it when the register command is
 * chosen. If the password passes, the form is left and a register request goes out through the
 * main application object after a short delay. The back command returns to the canvas showing the
 * main menu.
 */
package unnamed;

import game.fir.n3100_MAS.Main;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form implements  CommandListener 
{
    private TextField passwordField;
    private Command registerCommand;
    private Command backCommand;
    private GameController owner=null;
    private Main mainApp  = null; 
    //注册表单
    public RegisterForm(GameController game_owner,Main main)
    {
    super("注册");
    owner=game_owner;
    mainApp=main;
    // Holds up to 12 characters. Any input is allowed, so it is checked on submit instead of at
    // entry.
    passwordField  =new TextField("请设置密码:","",12,TextField.ANY);
    registerCommand=new Command("注册",Command.OK,1);    
    backCommand=new Command("返回",Command.BACK,0);    
    append("系统将自动为您分配一个蛙号。");    
    append(passwordField);
    append("密码请使用数字或字母，建议不少于6位!");
    addCommand(registerCommand);
    addCommand(backCommand);
    this.setCommandListener(this);            
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command==registerCommand)
        {
            String password;
            password=passwordField.getString();
            //判断名称合法性
            if(password==null||password.trim().length()==0||Util.isShortAscii(password.trim())==false)
            {                        
                owner.showDialog("错误","用户名或者密码有误!");
            }            
            else if(password.indexOf('*')!=-1 || password.indexOf('?')!=-1 || password.indexOf('#')!=-1 || password.indexOf('|')!=-1 || password.indexOf('/')!=-1  || password.indexOf('\\')!=-1)//非法字符
            {
                owner.showDialog("错误","用户名或者密码有误!");
            }
            else//用户名合法
            {
              //启动定时器，用于打开屏幕
                final Timer timer=new Timer(); 
                // Runs once after 500 ms on the timer's thread. It shows the canvas and a waiting
                // alert, then sends the field's text as it stands at that moment, untrimmed.
                TimerTask task=new TimerTask()
                {
                    public final void run()
                    {
                        // the timer serves this one task, so its thread ends after it
                        timer.cancel();
                        owner.display.setCurrent(owner.screens);  
                        mainApp.showAlert("正连接服务器,\n请稍候...");
                        mainApp.sendMessage("register",passwordField.getString());
                    }
                };
                timer.schedule(task,500);                 
            }            
        }
        else if(command==backCommand)
        {
        owner.display.setCurrent(owner.screens);
        // The display is set first, then the canvas switches to the main menu, so it repaints with
        // that screen.
        owner.screens.switchTo(owner.getMainMenu());
        }
    }
}
