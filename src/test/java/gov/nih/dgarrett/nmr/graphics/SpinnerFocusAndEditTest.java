package gov.nih.dgarrett.nmr.graphics;

import static org.junit.Assert.assertEquals;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

/** The ppm and residue spinners of the jump and strip tool bars. */
public class SpinnerFocusAndEditTest {

	/** Focus asked of a ppm spinner that still has its default editor takes the normal way. */
	@Test
	public void frequencySpinnerWithDefaultEditorTakesFocus() {
		new FrequencySliceSpinner(new SpinnerNumberModel(5.0, null, null, 0.1)).requestFocus();
	}

	/** Focus asked of a residue spinner that still has its default editor takes the normal way. */
	@Test
	public void residueSpinnerWithDefaultEditorTakesFocus() {
		new ResidueJumpSpinner(new SpinnerNumberModel(1, null, null, 1)).requestFocus();
	}

	/** A committed value the spinner rejects (no number, as a residue ID typed in the ppm field
	 *  gives) leaves the field showing the spinner's value again. */
	@Test
	public void rejectedValueRestoresTheField() {
		FrequencySliceSpinner spinner = new FrequencySliceSpinner(new SpinnerNumberModel(5.0, null, null, 0.1));
		JFormattedTextField field = new JFormattedTextField();
		new FrequencySliceEditor(spinner, field);
		assertEquals(5.0, field.getValue());
		field.setValue(null);
		assertEquals(5.0, spinner.getValue());
		assertEquals(5.0, field.getValue());
	}
}
