/*
 * Lets a worker thread block on an LCDUI form: the caller calls startWaiting, shows the form and
 * spins on waiting, and any command, here only OK, clears it from the UI event thread.
 */
package jaldato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * Form with an OK command that can be waited on until dismissed.
 */
public class SoundPlayer extends Form implements CommandListener {

	/**
	 * Wait for close of form.
	 */
	volatile boolean waiting;

	/**
	 * Close command.
	 */
	private static Command okCommand;

	/**
	 * Creates the form.
	 * 
	 * @param title form title
	 */
	public SoundPlayer(String title) {
		super(title);
		// okCommand is static, so each new form replaces the shared reference, while the command
		// added here stays on this form.
		okCommand = new Command("OK", Command.OK, 0);
		addCommand(okCommand);
		setCommandListener(this);
	}

	/**
	 * Starts waiting.
	 */
	public void startWaiting() {
		waiting = true;
	}

	/**
	 * Stops waiting.
	 */
	public void dismiss() {
		waiting = false;
	}

	/**
	 * Adds an item to the form.
	 * 
	 * @param item item to append
	 */
	public void addItem(Item item) {
		this.append(item);
	}

	/**
	 * Handles OK command.
	 * 
	 * @param c command invoked
	 * @param d displayable the command came from
	 */
	public void commandAction(Command c, Displayable d) {
		// Every command dismisses the form, whatever c is.
		dismiss();
	}
}
