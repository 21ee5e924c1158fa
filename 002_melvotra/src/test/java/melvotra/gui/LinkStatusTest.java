package melvotra.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/** link2 as the spray model's varying flow rate uses it: a mode button over checkboxes with fields. */
public class LinkStatusTest {
	@Test
	public void link2EnablesAllButFieldsOfUncheckedButtons() {
		JRadioButton varying = new JRadioButton();
		JCheckBox varyRate = new JCheckBox();
		JTextField rate = new JTextField();
		JLabel count = new JLabel();
		// link2 drives all three components from the mode button; link below also makes rate
		// follow varyRate.
		LinkStatus.link2(varying, new java.awt.Component[] { varyRate, rate, count });
		LinkStatus.link(varyRate, new java.awt.Component[] { rate });

		varying.setSelected(true);
		assertTrue(varyRate.isEnabled());
		assertTrue(count.isEnabled());
		// rate stays disabled while varyRate is unchecked, even with the mode selected.
		assertFalse(rate.isEnabled());
		varyRate.setSelected(true);
		assertTrue(rate.isEnabled());
		varying.setSelected(false);
		assertFalse(varyRate.isEnabled());
		// Clearing the mode disables rate even though varyRate is still checked.
		assertFalse(rate.isEnabled());
	}
}
