package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A single molecule panel for reporting and modifying molecule properties
 */
public class MoleculePanel extends TypedPropertyPanel {
    protected NamedNode expMoleculeNode = null;
    protected JTextArea sequenceTextArea = new JTextArea(15, 30);
    protected Insets textAreaMargin = new Insets(5, 10, 5, 10);
    protected JLabel resCountValue = new JLabel("0");
    /**
     * Residues are shown in groups of resGroupSize, each followed by spaceSize spaces,
     * groupsPerLine groups to a line: 10 * 5 = 50 residues per line with these values.
     */
    protected int resGroupSize = 10;
    protected int spaceSize = 2;
    protected int groupsPerLine = 5;
    /**
     * Height of the sequence box in boxSize rows; updateSequence resets it to 6 and raises it to
     * the number of lines written.
     */
    protected int sequenceLines = 6;

    /**
     * Construct an empty MoleculePanel
     */
    public MoleculePanel() {
	this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    /**
     * Construct an empty MoleculePanel
     * 
     * @param axis
     *            establishes the orientation of the property panel (e.g. X_AXIS
     *            or Y_AXIS)
     */
    public MoleculePanel(int axis) {
	this(axis, (NamedNode) null);
    }

    /**
     * Construct a MoleculePanel from the contents of a propertyNode.
     * 
     * @param propertyNode
     *            contains properties to be shown in the table
     */
    public MoleculePanel(NamedNode propertyNode) {
	this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * Construct a MoleculePanel from the contents of a propertyNode.
     * 
     * @param propertyNode
     *            contains properties to be shown in the table
     * @param axis
     *            establishes the orientation of the property panel (e.g. X_AXIS
     *            or Y_AXIS)
     */
    public MoleculePanel(int axis, NamedNode propertyNode) {
	super(axis, propertyNode);

	// Every row is 570 wide and 16 high; the sequence box is sequenceLines rows high, so 6 * 16 =
	// 96.
	boxSize = new Dimension(570, 16);

	Font currentFont = sequenceTextArea.getFont();
	// A fixed-width font keeps the 10-residue groups lined up in columns from line to line.
	sequenceTextArea.setFont(new Font("Monospaced", Font.BOLD, currentFont
		.getSize()));

	sequenceTextArea.setMargin(textAreaMargin);
	Document document = sequenceTextArea.getDocument();

	// listen for changes to the sequence Document
	document.addDocumentListener(this);

	// Loads the sequence from propertyNode, if any, before the parent's update.
	updateContainer();
    }

    /**
     * Add components of the MoleculePanel after those added by the parent
     * class.
     * 
     * @see PropertyPanel
     */
    protected void addPropertyComponents() {
	super.addPropertyComponents();

	// If the parent constructor builds the panel, this runs before this class's field
	// initializers, while both fields are still null.
	if (null == resCountValue || null == sequenceTextArea) {
	    return;
	}

	Box aBox = Box.createHorizontalBox();
	if (indent > 0) {
	    aBox.add(Box.createHorizontalStrut(indent));
	}
	aBox.setMinimumSize(boxSize);
	aBox.setMaximumSize(boxSize);
	aBox.setPreferredSize(boxSize);

	JLabel aLabel = new JLabel("Count");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);

	aBox.add(Box.createHorizontalStrut(horizontalOffset));
	aBox.add(resCountValue);

	// Pads the count row so the count sits at the left of the 570-wide box.
	aBox.add(Box.createHorizontalStrut(256));

	if (indent > 0) {
	    aBox.add(Box.createHorizontalStrut(indent));
	}
	add(aBox);

	add(Box.createVerticalStrut(2));

	aBox = Box.createHorizontalBox();
	if (indent > 0) {
	    aBox.add(Box.createHorizontalStrut(indent));
	}
	// The height grows with sequenceLines, so a longer sequence gets a taller box after the next
	// rebuild.
	Dimension sequenceSize = new Dimension(boxSize.width, sequenceLines
		* boxSize.height);
	aBox.setMinimumSize(sequenceSize);
	aBox.setMaximumSize(sequenceSize);
	aBox.setPreferredSize(sequenceSize);

	aLabel = new JLabel("Sequence");
	aLabel.setMinimumSize(labelSize);
	aLabel.setMaximumSize(labelSize);
	aLabel.setPreferredSize(labelSize);
	aBox.add(aLabel);

	aBox.add(Box.createHorizontalStrut(horizontalOffset));
	aBox.add(sequenceTextArea);

	if (indent > 0) {
	    aBox.add(Box.createHorizontalStrut(indent));
	}
	add(aBox);

	add(Box.createVerticalStrut(2));
    }

    /**
     * Update the residue count and reformat the sequence to process any new or
     * deleted lines from the sequence area or from the loaded data.
     */
    protected void updateSequence() {
	// start with a guess of 6 lines of sequence
	// it may need to be increased if more lines are needed
	sequenceLines = 6;

	// The text is reformatted in place, so any grouping, spaces or line breaks the user typed are
	// discarded here.
	String text = sequenceTextArea.getText();
	if (null == text) {
	    resCountValue.setText("0");
	    return;
	}
	// strip out any backslashes, bars or whitespace
	String fullSequence = text.replaceAll("[\\\\|\\s]", "");

	// The count is taken after stripping, so it counts residues only.
	int length = fullSequence.length();
	resCountValue.setText(String.valueOf(length));

	// to calculate the number of lines we simply divide the length of
	// sequences amino acids by (numer of groups per line
	// * number of aminos acids per group)
	int resPerLine = resGroupSize * groupsPerLine;
	// Rounds up so a partial last line still gets a line: 123 residues / 50 = 2.46, giving 3
	// lines.
	double tmp = length;
	tmp /= resPerLine;
	tmp = Math.ceil(tmp);
	int size = (int) tmp;

	// Clears the area before the formatted lines are appended back; an empty sequence leaves it
	// empty.
	sequenceTextArea.setText(null);

	// number of lines written to the text area
	int lineCount = 0;

	int start = 0;

	// for use in updating the properties list as well as the Document that
	// represents the text area
	String[] sequence = new String[size];
	StringBuilder sBuff = new StringBuilder(100);

	// step through the sequence a line at a time
	for (int line = 0; start < length && line < size; line++) {
	    lineCount++;
	    sBuff.delete(0, sBuff.length());

	    // step through to form the number of groups per line
	    for (int group = 0; group < groupsPerLine; group++) {
		// start is defined here to support exiting groups out of the
		// loop
		start = line * resPerLine + group * resGroupSize;

		// terminate the groups loop early if we drop off the end of the
		// sequence string
		if (start >= length) {
		    break;
		}

		// groupSize is usually resGroupSize but is changed near the end
		// of a sequence
		int groupSize = resGroupSize;
		// Only the last group can be short: with 123 residues the third line holds groups of 10,
		// 10 and 3.
		if (length - start < groupSize) {
		    groupSize = length - start;
		}
		sBuff.append(fullSequence.substring(start, start + groupSize));

		// add spaceSize space characters between groups
		for (int sp = 0; sp < spaceSize; sp++) {
		    // Spaces follow every group, including the last one on a line.
		    sBuff.append(" ");
		}
	    } // end groups loop

	    sequence[line] = sBuff.toString();
	    sequenceTextArea.append(sBuff.toString() + "\n");

	} // end lines loop

	// grow the sequence area if more lines were written than expected
	if (lineCount > sequenceLines) {
	    sequenceLines = lineCount;
	}

	// Rebuilds so a changed sequenceLines takes effect in the box height.
	buildPanel();

    } // end updateSequence()

    /**
     * Update the GUI with contents from the propertyNode.
     */
    public void updateContainer() {
	if (null != propertyNode) {
	    NamedNode valueNode = null;
	    valueNode = propertyNode.getChildWithName("sequence");
	    String[] sequenceByGroup = (String[]) propertyNode
		    .getProperties("sequence");
	    // The stored value is an array of groups; it is joined and then regrouped by
	    // updateSequence.
	    setFullSequence(sequenceByGroup);
	} // end if node

	super.updateContainer();

    }

    /**
     * Save the MoleculePanel to the propertyNode.
     * 
     * @see gov.nih.dgarrett.jecand.graphics.tree.PropertyTreeModel
     */
    public void saveProperties() {
	if (null == propertyNode) {
	    return;
	}

	// Reformats first so the text split below is in the 10-residue grouped form.
	updateSequence();

	String fullSequence = getFullSequence();

	// this value should exactly match the contents of the sequence text
	// area
	String[] sequenceByGroup;
	if (null != fullSequence) {
	    // Splitting on whitespace yields one element per group; an empty area yields a single
	    // empty group.
	    sequenceByGroup = fullSequence.split("[\\s]+");
	} else {
	    sequenceByGroup = new String[0];
	}

	for (int i = 0; i < sequenceByGroup.length; i++) {
	    propertyNode.setProperty(masterModel, "sequence", sequenceByGroup,
		    String.class);
	}

	String moleculeName = getNameValueText();
	// The name is copied to the experiment node only when the panel is shown under a
	// ChooseTypedPropertyPanel.
	if (null != topComponent && null != expMoleculeNode
		&& null != moleculeName) {
	    if (topComponent instanceof ChooseTypedPropertyPanel) {
		expMoleculeNode.setProperty(masterModel, "name", moleculeName);
	    }
	}

	// The type is stored both as metadata and as a property.
	propertyNode.putMetaData("type", getTypeValueText());
	propertyNode.setProperty(masterModel, "type", getTypeValueText());
	super.saveProperties();
    }

    /**
     * Set the experimental set node for which molecules are to be displayed
     * 
     * @param value
     *            the experimental set node being considered
     */
    public void setExpMoleculeNode(NamedNode value) {
	expMoleculeNode = value;
    }

    /**
     * Gets the experimental set node as a NamedNode
     * 
     * @return a NamedNode that is the experimental set
     */
    public NamedNode getExpMoleculeNode() {
	return expMoleculeNode;
    }

    /**
     * Set the full residue sequence text
     * 
     * @param value
     *            A String containing the full residue sequence
     */
    public void setFullSequence(String value) {
	if (null == sequenceTextArea) {
	    return;
	}

	sequenceTextArea.setText(value);
	updateSequence();
	setModified(true);
    }

    /**
     * Set the full residue sequence text using an array of Strings
     * 
     * @param value
     *            A String[] containing the full residue sequence
     */
    public void setFullSequence(String[] value) {
	if (null == sequenceTextArea) {
	    return;
	}

	// The area is cleared before the null check, so a null array leaves it empty without marking
	// the panel modified.
	sequenceTextArea.setText(null);

	if (null == value) {
	    return;
	}

	// Make sure there are spaces between the groups
	for (int i = 0; i < value.length; i++) {
	    sequenceTextArea.append(value[i]);

	    // Joins groups with one space; updateSequence then rebuilds the standard grouping.
	    if (i + 1 < value.length) {
		sequenceTextArea.append(" ");
	    }
	}

	updateSequence();
	setModified(true);
    }

    /**
     * Gets the full residue sequence as a String
     * 
     * @return a String containing the full residue sequence
     */
    public String getFullSequence() {
	return sequenceTextArea.getText();
    }
}
