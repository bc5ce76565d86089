/*
 * A form with a single OK command whose press clears waiting; callers call startWaiting and then
 * poll that flag to block until the user closes the form.
 */
package jaldato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public class DialogForm extends Form implements CommandListener{

     volatile boolean waiting;
     /**
      * Static, so each new form replaces the shared command object.
      */
     private static Command okCommand;
     
    public DialogForm(String s){
        super(s);
        this.okCommand = new Command("OK", Command.OK, 0);
        this.addCommand(okCommand);
        setCommandListener(this);
    }
    public void startWaiting(){  waiting=true; }  
    public void stopWaiting(){  waiting=false; }   
    public void addItem(Item item){  this.append(item); }  
    public void commandAction(Command c, Displayable d) {    stopWaiting();     }
    
}
