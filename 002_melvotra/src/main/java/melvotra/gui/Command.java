package melvotra.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * A named user command that buttons and menu items run.
 */
public interface Command {
	public String name();
	public Icon icon();
	public String helpText();
	public void execute();
	public boolean isEnabled();
	public boolean isSelected();
	/**
	 * Brings the enabled/selected state up to date before it is read.
	 */
	public void updateStatus();

	/**
	 * The commands of both lists; a command of the second replaces the one of the first with the
	 * same name.
	 */
	public static Command[] merge(Command[] a, Command[] b) {
		// Copies a, so a itself is never changed.
		List<Command> l = new ArrayList<Command>(Arrays.asList(a));
		for(Command c : b) {
			// Only the first same-named command is removed, and the replacement goes to the end:
			// merging [X, Y] with [X'] gives [Y, X'].
			for(int i = 0; i < l.size(); ++i) {
				if(l.get(i).name().equals(c.name())) {
					l.remove(i);
					break;
				}
			}
			l.add(c);
		}
		return l.toArray(new Command[l.size()]);
	}
}
