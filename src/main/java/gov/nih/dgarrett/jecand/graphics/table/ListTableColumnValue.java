/*
 * Builds, caches and refreshes nested Swing tables, each wrapped in a MinimizableScrollPane, that
 * list rows derived from a source object. Subclasses supply the rows, the minimized label, the two
 * lookup keys and the column behaviour through the abstract hooks. newComponent finds or creates
 * the pane cached under mapKey(source), and updateComponent then fills it. It sets the label,
 * builds the table of valueClass when rows first appear, installs fresh table and column models
 * through updateAllModels, pushes the data, and refreshes selection, widths and renderers.
 * componentMap, columnValues and notifiers are shared state that the cache, definition and
 * listener methods keep in step.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.actions.WithAssignerIndx;
import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A column value whose cell content is itself a table component built per source, rather than a
 * scalar read from the source.
 */
public abstract class ListTableColumnValue<E> extends AbstractColumnValue implements ColumnValue {

	/**
	 * Initial minimized state handed to each newly created pane; panes already in componentMap
	 * keep the state they were built with.
	 */
	protected boolean minimized = false;

	/**
	 * Instantiated reflectively in updateAllModels, so it needs a no-arg constructor and must
	 * yield a ColumnValueTableModel; getTableModel only finds it later if it is also a
	 * ListTableModel.
	 */
	protected Class tableModelClass = ListTableModel.class;
	/**
	 * When non-null, each plain JTable built gets a fresh selection model of this class; null
	 * keeps the table's own default.
	 */
	protected Class selectionModelClass = null;
	/**
	 * Column definitions keyed by getKey(source); newComponent returns null for a source whose key
	 * has no entry here.
	 */
	protected HashMap<String, ColumnValue[]> columnValues = new HashMap(6);
	/**
	 * Template only: each built table receives its own column model derived from it, never this
	 * instance itself.
	 */
	protected TableColumnModel columnModel = null;
	protected ComponentRowModel rowModel = new ComponentRowModel();

	/**
	 * Upper bound, in pixels, on the height getHeight returns for an expanded pane.
	 */
	protected int maxViewHeight = 400;
	protected int minFillerWidth = 4;
	/**
	 * Width written into the preferred viewport size whenever updateTableHeight changes the
	 * height.
	 */
	protected int preferredViewWidth = 450;
	protected Color background = Color.white;
	protected boolean showGrid = false;
	/**
	 * Pane cache keyed by mapKey(source); it lets newComponent reuse a pane and lets
	 * updateTableModel(Object) find one to refresh.
	 */
	protected HashMap<String, MinimizableScrollPane> componentMap = new HashMap(6);

	/**
	 * Handed to every pane created while it is non-null.
	 */
	protected ComponentTable rootTable = null;
	
	/**
	 * Sources this object has registered itself on as a listener; the contains check in
	 * newComponent uses it to avoid registering twice.
	 */
	protected ArrayList<PropertyChangeNotifier> notifiers = new ArrayList(64);

	
	/**
	 * updateComponent instantiates valueClass through its no-arg constructor, so it only yields a
	 * table once set to a concrete class such as a JTable or ComponentTable subtype.
	 */
	public ListTableColumnValue() {
		super();
		setValueClass( JComponent.class );
		setName( "Table" );
	}

	
	/**
	 * Drops the cached pane so the next newComponent for this source builds a fresh one; a null
	 * source or an uncached key is ignored, and listener registrations in notifiers are left in
	 * place.
	 */
	public void removeCachedComponent( Object source ) {
		if (null == source) return;
		String key = mapKey( source );
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.removeCachedComponent:");
			System.out.println("   key is:      "+ key );
			System.out.println("   containsKey: "+ componentMap.containsKey( key ) );
		}
		if (null != key && componentMap.containsKey( key ) ) {
			if (debugLevel >= 30) {
				System.out.println("   Removing Cached Component");
			}
			componentMap.remove( key );
		}
	}


	/**
	 * Empties the pane cache only; listeners and column definitions stay registered.
	 */
	public void clearCachedComponent() {
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.clearCachedComponent");
		}
		componentMap.clear();
	}


	/**
	 * Pure lookup: returns null for a null source, a null key or an uncached key, and never
	 * creates a pane.
	 */
	public MinimizableScrollPane getCachedComponent( Object source ) {
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.getCachedComponent");
			System.out.println("   source is a: "+ ObjectFactory.className( source ) );
			System.out.println("   key:         "+ mapKey( source ) );
		}
		if (null == source) return null;
		String key = mapKey( source );
		if (null == key) return null;
		if (debugLevel >= 30) {
			System.out.println("   comp is a:  "+ ObjectFactory.className( componentMap.get( key ) ) );
		}
		return componentMap.get( key );
	}


	/**
	 * Makes the column model match the table model. A FoldedColumnModel is rebuilt from the table
	 * model whenever the column counts differ. Then each column present in both models gets its
	 * preferred width and a fresh renderer aligned from its ColumnValue. Example: a table model
	 * with 5 columns and a plain column model with 3 updates only columns 0 to 2.
	 */
	protected void updateColumnModel( TableColumnModel tableColumnModel, ListTableModel tableModel ) {
		if (null == tableColumnModel || null == tableModel) { return; }
		if (debugLevel >= 80) {
			System.out.println("ListTableColumnValue.updateColumnModel");
			System.out.println("   tableModel columnCount: "+ tableModel.getColumnCount() );
			System.out.println("   columnModel columnCount: "+ tableColumnModel.getColumnCount() );
		}
		if (tableColumnModel instanceof FoldedColumnModel) {
			if(tableModel.getColumnCount() != tableColumnModel.getColumnCount() ) {
				((FoldedColumnModel)tableColumnModel).createTableColumns(tableModel);
			}
		}
		// A column model that is not folded may still disagree in count, so only the common prefix
		// is touched, which keeps getColumn within range.
		int columnCount = Math.min( tableModel.getColumnCount(), tableColumnModel.getColumnCount() );
		ColumnValue columnValue = null;
		TableColumn tableColumn = null;
		TableCellRenderer cellRenderer = null;
		for (int i = 0; i < columnCount; i++) {
			columnValue = tableModel.getColumnValues( i );
			tableColumn = tableColumnModel.getColumn( i );
			tableColumn.setPreferredWidth( columnValue.getWidth() );
			if (debugLevel >= 80) {
				System.out.println("   width["+ i +"]:  "+ columnValue.getWidth() );
			}
			// A renderer is created and installed on each column. Its alignment is then set from
			// that column's value.
			cellRenderer =new DefaultTableCellRenderer();
			tableColumn.setCellRenderer( cellRenderer );
			// DefaultTableCellRenderer extends JLabel, so this branch runs for the renderers
			// created just above.
			if  (cellRenderer instanceof JLabel) {
				((JLabel)cellRenderer).setHorizontalAlignment( columnValue.getAlignment() );
			}
		}
	}


	/**
	 * Rows to show for the source; updateComponent treats null like an empty list when deciding
	 * whether to build a table.
	 */
	protected abstract List<E> createModelData( Object source );

	/**
	 * Text shown while the pane is minimized; it receives the same list createModelData returned,
	 * which may be null.
	 */
	protected abstract String createLabelText( List data, Object source );

	/**
	 * Called first inside updateTableModel(JComponent, Object), before any selection
	 * synchronisation.
	 */
	protected abstract void updateColumnValues(JComponent component, Object source);

	/**
	 * Hook run by updateComponent after the data and column values are refreshed and before widths
	 * are applied.
	 */
	protected abstract void updateSelectionModel(JComponent component, Object source);

	/**
	 * Key for componentMap; getKey instead selects the columnValues entry, so sources can share
	 * column definitions while keeping separate panes.
	 */
	protected abstract String mapKey( Object source );

	protected abstract String getKey( Object source );

	
	/**
	 * Sets the table's preferred viewport size so the surrounding scroll pane can show the full
	 * table. Layout is revalidated and repainted only when the computed height differs from the
	 * current preferred height, so repeated calls with unchanged data cause no relayout.
	 */
	protected void updateTableHeight( JComponent component, Object source ) {
		if (null == component || null == source) {	return;	}
		if (debugLevel >= 80) {
			System.out.println("ListTableColumnValue.updateTableHeight:  For key "+ mapKey( source ) );
			System.out.println("   component is a: "+ ObjectFactory.className( component ) );
		}
		if (component instanceof JTable) {
			JTable jTable = (JTable) component;
			int rowsVisible = Math.min( jTable.getRowCount(), maxViewHeight );
			// Example: 12 rows at the default 16-pixel JTable row height give 192 pixels.
			int height = rowsVisible * jTable.getRowHeight();
			Dimension preferredSize = jTable.getPreferredScrollableViewportSize();
			if (debugLevel >= 80) {
				System.out.println("   Pref Height   " + preferredSize.height);
				System.out.println("   Calc Height   " + height);
				System.out.println("   rowsVisible   " + rowsVisible);
				System.out.println("   jTable height " + jTable.getHeight());
			}
			if ( height != preferredSize.height) {
				if (debugLevel >= 80) {
					System.out.println("   Changing preferredScrollableViewportSize");
					System.out.println("   old Height    " + preferredSize.height);
					System.out.println("   new Height    " + height);
					System.out.println("   rowsVisible   " + rowsVisible);
					System.out.println("   jTable height " + jTable.getHeight());
				}
				// The width is reset to preferredViewWidth along with the height, replacing any
				// width set earlier.
				preferredSize = new Dimension( preferredViewWidth, height);
				jTable.setPreferredScrollableViewportSize( preferredSize );
				jTable.revalidate();
				jTable.repaint();
			}
		} else if (component instanceof ComponentTable) {
			ComponentTable jTable = (ComponentTable) component;
			int rowsVisible = Math.min( jTable.getRowCount(), maxViewHeight );
			// Height comes from the table's own getFullHeight rather than a row-count product;
			// rowsVisible here only feeds the debug output.
			int height = jTable.getFullHeight();
			Dimension preferredSize = jTable.getPreferredScrollableViewportSize();
			if (debugLevel >= 80) {
				System.out.println("   Pref Height   " + preferredSize.height);
				System.out.println("   Calc Height   " + height);
				System.out.println("   rowsVisible   " + rowsVisible);
				System.out.println("   jTable height " + jTable.getHeight());
			}
			if ( height != preferredSize.height) {
				preferredSize = new Dimension( preferredViewWidth, height);
				jTable.setPreferredScrollableViewportSize( preferredSize );
				jTable.revalidate();
				jTable.repaint();
				if (debugLevel >= 80) {
					System.out.println("   After Calling revalidate & repaint");
					System.out.println("   jTable height " + jTable.getHeight());
				}
			}
		}
	}

	
	/**
	 * Refreshes column values, then lets a WithSynchronize selection model resync. It returns what
	 * synchronizeSelection(false) returns, and false for a null argument, a non-JTable component
	 * or any other selection model.
	 */
	protected boolean updateTableModel( JComponent component, Object source ) {
		if (null == component || null == source) {
			return false;
		}
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.updateTableModel:  For key "+ mapKey( source ) );
		}
		updateColumnValues( component, source );
		boolean updatedSelection = false;
		if (component instanceof JTable) {
			JTable jTable = (JTable) component;
			ListSelectionModel selectionModel = jTable.getSelectionModel();
			if (null != selectionModel && selectionModel instanceof WithSynchronize) {
				if (debugLevel >= 30) {
					System.out.println("   Calling synchModel.synchronizeSelection(false)");
				}
				WithSynchronize synchModel = (WithSynchronize) selectionModel;
				updatedSelection = synchModel.synchronizeSelection( false );
			}
		}
		return updatedSelection;
	}


	/**
	 * Refreshes the data of an already cached pane and returns false when none is cached, so it
	 * never creates one. Unlike updateComponent it leaves the label, the column model and the
	 * updateSelectionModel hook untouched.
	 */
	public boolean updateTableModel( Object source ) {
		if (null == source) {
			return false;
		}
		MinimizableScrollPane minimizableComponent = componentMap.get( mapKey( source ) );
		if (null == minimizableComponent) {
			return false;
		}
		JComponent component = minimizableComponent.getComponent();
		ListTableModel<E> tableModel = getTableModel( component );
		List<E> data = createModelData( source );
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.updateTableModel: ");
			System.out.println("   tableModel: "+ tableModel );
			System.out.println("   data.size(): "+ data.size() );
		}
		if (null != tableModel) {
			if (debugLevel >= 30) {
				System.out.println("ListTableColumnValue.updateTableModel: ");
				System.out.println("   Calling 'tableModel.setData( data );' ");
				System.out.println("   data.size(): "+ data.size() );
			}
			tableModel.setData( data );
		}
		return updateTableModel( component, source );
	}

	
	/**
	 * Installs on a new JTable an optional selection model, a table model filled with copies of
	 * the column definitions for getKey(source), and a copy of the template column model.
	 * Reflection failures for the selection or table model propagate to the caller;
	 * updateComponent catches and prints them.
	 */
	protected void updateAllModels( JTable jTable, Object source ) throws Exception {
		if (null == jTable) {	return;	}
		String key = getKey( source );
		ColumnValue[] defColumnValues = getColumnValues( key );
		if (null != selectionModelClass) {
			ListSelectionModel selectionModel = (ListSelectionModel) selectionModelClass.newInstance();
			jTable.setSelectionModel( selectionModel );
		}
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.updateAllModels: key "+ key );
			System.out.println("   jTable is a: "+ ObjectFactory.className( jTable ) );
			System.out.println("   tableModelClass:  "+ tableModelClass.getName() );
			System.out.println("   defColumnValues:  "+ defColumnValues );
			System.out.println("   jTable is a       "+ ObjectFactory.className( jTable ) );
		}
		// Without definitions for the key no table model is installed, so the table keeps its
		// default model and getTableModel later finds no ListTableModel.
		if (null != tableModelClass && null != defColumnValues) {
			ColumnValueTableModel tableModel =
					(ColumnValueTableModel) tableModelClass.newInstance();
			for (int i = 0; i < defColumnValues.length; i++) {
				// Each definition is cloned so tables built from the same key hold separate
				// ColumnValue instances.
				ColumnValue columnValue = (ColumnValue) defColumnValues[i].clone();
				if (debugLevel >= 80) {
					System.out.println("   columnValue:  "+ ObjectFactory.className( columnValue ) );
					if (columnValue instanceof ExtremaPosition) {
					ExtremaPosition extremaPos = (ExtremaPosition) columnValue;
					System.out.println("   extremaPosition:");
					System.out.println("      axisName:    "+ extremaPos.getAxisName() );
					System.out.println("      debugLevel:   "+ extremaPos.getDebugLevel() );
					System.out.println("      refParams:   "+ extremaPos.getRefParams( key ) );
					}
				}
				tableModel.addColumnValues( columnValue );
			}
			if (debugLevel >= 80) {
				System.out.println("   Calling jTable.setModel() ");
				System.out.println("   tableModel.rowCount():  "+ tableModel.getRowCount() );
			}
			// JTable.setModel can build default columns from the new model; the column model
			// installed below then replaces them.
			jTable.setModel( tableModel );
		}
		if (debugLevel >= 80) {
			System.out.println("   columnModel is a  "+ ObjectFactory.className( columnModel ) );
		}
		if (null != columnModel) {
			Object newColumnModel = null;
			if( columnModel instanceof FoldedColumnModel) {
				if (debugLevel >= 80) {
					System.out.println("   clone columnModel");
				}
				// Folded models are cloned; any other class is replaced by a new instance from its
				// no-arg constructor rather than a copy of the template.
				newColumnModel =  ((FoldedColumnModel)columnModel).clone();
			} else {
				if (debugLevel >= 80) {
					System.out.println("   create new columnModel");
				}
				Class aClass = columnModel.getClass();
				try {
					newColumnModel = aClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (debugLevel >= 80) {
				System.out.println("   columnModel class: "+ ObjectFactory.className( columnModel ) );
			}
			if (null != columnModel) {
				jTable.setColumnModel( (TableColumnModel) newColumnModel );
			}
		}
	}

	
	/**
	 * Same steps as the JTable overload, except there is no selection model class, the data model
	 * goes through setDataModel, and a new ComponentRowModel is installed even when no definitions
	 * exist for the key.
	 */
	protected void updateAllModels( ComponentTable jTable, Object source ) throws Exception {
		if (null == jTable) {	return;	}
		String key = getKey( source );
		ColumnValue[] defColumnValues = getColumnValues( key );
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.updateAllModels: key "+ key );
			System.out.println("   tableModelClass:  "+ tableModelClass.getName() );
			System.out.println("   defColumnValues:  "+ defColumnValues );
			System.out.println("   jTable is a       "+ ObjectFactory.className( jTable ) );
		}
		if (null != tableModelClass && null != defColumnValues) {
			ColumnValueTableModel tableModel =
					(ColumnValueTableModel) tableModelClass.newInstance();
			for (int i = 0; i < defColumnValues.length; i++) {
				ColumnValue columnValue = (ColumnValue) defColumnValues[i].clone();
				if (debugLevel >= 80) {
					System.out.println("   columnValue:  "+ ObjectFactory.className( columnValue ) );
					if (columnValue instanceof ExtremaPosition) {
						ExtremaPosition extremaPos = (ExtremaPosition) columnValue;
						System.out.println("   extremaPosition:");
						System.out.println("      axisName:    "+ extremaPos.getAxisName() );
						System.out.println("      debugLevel:   "+ extremaPos.getDebugLevel() );
						System.out.println("      refParams:   "+ extremaPos.getRefParams( key ) );
					}
					if (columnValue instanceof ListTableColumnValue) {
						System.out.println("      columnModel is a "+
								ObjectFactory.className( ((ListTableColumnValue)columnValue).getColumnModel() ) );
					}
				}
				tableModel.addColumnValues( columnValue );
			}
			if (debugLevel >= 80) {
				System.out.println("   Calling jTable.setModel() ");
				System.out.println("   tableModel.rowCount():  "+ tableModel.getRowCount() );
			}
			jTable.setDataModel( tableModel );
		}
		if (debugLevel >= 80) {
			System.out.println("   columnModel is a  "+ ObjectFactory.className( columnModel ) );
		}
		// Each table gets its own row model instance, separate from the rowModel field.
		ComponentRowModel rowModel = new ComponentRowModel();
		jTable.setRowModel( rowModel );
		if (null != columnModel) {
			Object newColumnModel = null;
			if( columnModel instanceof FoldedColumnModel) {
				if (debugLevel >= 80) {
					System.out.println("   clone columnModel");
				}
				newColumnModel =  ((FoldedColumnModel)columnModel).clone();
			} else {
				if (debugLevel >= 80) {
					System.out.println("   create new columnModel");
				}
				Class aClass = columnModel.getClass();
				try {
					newColumnModel = aClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (debugLevel >= 80) {
				System.out.println("   columnModel class: "+ ObjectFactory.className( columnModel ) );
			}
			if (null != columnModel) {
				jTable.setColumnModel( (TableColumnModel) newColumnModel );
			}
		}
	}

	
	/**
	 * Reads the model through getModel for a JTable and getDataModel for a GuiTable. It returns
	 * null for any other component or when the model is not a ListTableModel, and callers then
	 * skip the data update.
	 */
	protected ListTableModel<E> getTableModel( JComponent component ) {
		TableModel aModel = null;
		ListTableModel<E> tableModel = null;
		if (component instanceof JTable) {
			aModel = ((JTable) component).getModel();
		} else if (component instanceof GuiTable) {
			aModel = ((GuiTable) component).getDataModel();
		}
		if (null != aModel && aModel instanceof ListTableModel) {
			tableModel = (ListTableModel) aModel;
		}
		return tableModel;
	}


	/**
	 * Main refresh path for one pane. The inner table is created only on a call whose data is
	 * non-empty, so a source with no rows yields a pane holding just the label until a later call
	 * brings rows. After that the existing table is always reused, even if the data shrinks to
	 * empty.
	 */
	public void updateComponent(
			MinimizableScrollPane minimizableComponent, Object source ) {
		if (debugLevel >= 30) {
			System.out.println(
					"ListTableColumnValue.updateComponent(MinimizableScrollPane, source):   Top"  );
			System.out.println("   this is a: "+ ObjectFactory.className( this ) );
		}
		if (null == minimizableComponent || null == source) {	return;	}
		int modelDataSize = 0;
		List<E> data = createModelData( source );
		if (null != data) {
			modelDataSize = data.size();
		}
		if (debugLevel >= 30) {
			System.out.println(
					"ListTableColumnValue.updateComponent(MinimizableScrollPane, source):   Mid"  );
			System.out.println( "   modelDataSize= "+ modelDataSize );
		}
		// The label is refreshed on every call, whether the pane is minimized or not.
		String labelText = createLabelText( data, source );
		minimizableComponent.setMinimizedText( labelText );
		JComponent component = minimizableComponent.getComponent();
		if (null == component && 0 < modelDataSize) {
			try {
				component = (JComponent) valueClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			minimizableComponent.setComponent( component );
			if (component instanceof JTable) {
				JTable jTable = (JTable)component;
				// Turning auto-resize off keeps the widths from updateColumnModel instead of
				// stretching columns to the viewport.
				jTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
				jTable.setShowGrid( showGrid );
				try {
					updateAllModels( jTable, source );
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if (component instanceof ComponentTable) {
				ComponentTable jTable = (ComponentTable)component;
				jTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
				jTable.setShowGrid( showGrid );
				try {
					updateAllModels( jTable, source );
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Setting the parent's background relies on setComponent having placed the component
			// inside a container.
			component.setBackground( background );
			component.getParent().setBackground( background );
		}
		if (debugLevel >= 30) {
			System.out.println("   component is a: "+ ObjectFactory.className( component ) );
		}
		if (null == component) { return; }
		ListTableModel<E> tableModel = getTableModel( component );
		if (debugLevel >= 30) {
			System.out.println("   tableModel.class: "+ ObjectFactory.className( tableModel ) );
		}
		if (null != tableModel) {
			if (debugLevel >= 30) {
				System.out.println(
						"ListTableColumnValue.updateComponent(MinimizableScrollPane, source):  Bottom"  );
				System.out.println("   B4 Calling:  'tableModel.setData( data );' ");
				System.out.println("   data.size(): "+ data.size() );
				System.out.println("   tableModel rowCount: "+ tableModel.getRowCount() );
			}
			// Replaces the model's rows with the freshly created list.
			tableModel.setData( data );
			if (debugLevel >= 30) {
				System.out.println("   After Calling:  tableModel.setData");
				System.out.println("   tableModel rowCount: "+ tableModel.getRowCount() );
			}
		}
		// Order matters: data first, then column values and selection sync, then the subclass
		// selection hook, and finally widths, because updateColumnModel compares the table model's
		// column count. When tableModel is null, updateColumnModel returns at once.
		updateTableModel( component, source );
		updateSelectionModel( component, source );
		if (component instanceof JTable) {
			updateColumnModel( ((JTable)component).getColumnModel(), tableModel );
		} else if (component instanceof ComponentTable) {
			updateColumnModel( ((ComponentTable)component).getColumnModel(), tableModel );
		}
		minimizableComponent.revalidate();
		minimizableComponent.repaint();
	}


	/**
	 * Forwards only MinimizableScrollPane instances; any other component is ignored.
	 */
	public void updateComponent( Component component, Object source ) {
		if (debugLevel >= 30) {
			System.out.println(	"ListTableColumnValue.updateComponent(Component, Object):"	);
		}
		if ( null != component	&& component instanceof MinimizableScrollPane) {
				updateComponent( (MinimizableScrollPane) component, source );
				return;
		}
	}


	/**
	 * Returns the pane for a source, or null when the source, valueClass or columnValues is null
	 * or getKey(source) has no column definitions. Otherwise it reuses or creates the cached pane,
	 * refreshes it, registers as listener once per source, and lets the pane update its container.
	 */
	public JComponent newComponent( Object source ) {
		if (debugLevel >= 30) {
			System.out.println("ListTableColumnValue.newComponent:  At Top");
			System.out.println("   source is a:     "+ ObjectFactory.className( source ) );
			System.out.println("   this is a:     "+ ObjectFactory.className( this ) );
			if (source instanceof PeakPick) {
				PeakPick peakPick = (PeakPick) source;
				System.out.println("   peak ID:         "+ peakPick.getID() );
				System.out.println("      assignerIndx:    "+ peakPick.getAssignerIndx() );
				Table autoAssign = peakPick.getAutoAssignment();
				System.out.println("      autoAssign.size: "+
						(null == autoAssign ? "null" : autoAssign.size()) );
			}
			if (this instanceof WithAssignerIndx) {
				System.out.println("   this.assignerIndx: "+
						((WithAssignerIndx)this).getAssignerIndx() );
			}
			System.out.println("   valueClass:  "+
					(valueClass == null ? "null" : valueClass.getName() ) );
			if (null == columnValues) {
				System.out.println("   columnValues: null" );
			} else {
				System.out.println("   columnValues.size: "+ columnValues.size() );
			}
		}
		if (null == source || null == valueClass || null == columnValues) {
			return null;
		}
		String key = getKey( source );
		if (debugLevel >= 30) {
			System.out.println("   key:         "+ key );
			System.out.println("   containsKey: "+ columnValues.containsKey( key ) );
		}
		// This guard runs before the cache lookup, so even a cached pane is not returned once its
		// key's definitions are gone, for example after clearColumnValues.
		if (null == key || !columnValues.containsKey( key )) { return null; }

		MinimizableScrollPane minimizableComponent = null;
		if ( componentMap.containsKey( mapKey( source ) ) ) {
			minimizableComponent = componentMap.get( mapKey( source ) );
		}
		if ( null == minimizableComponent ) {
			// New panes get a horizontal BoxLayout, the filler width, the root table, the source
			// and a back reference to this object, and are cached before the first update.
			minimizableComponent = new MinimizableScrollPane( minimized );
			if (debugLevel >= 30) {
				System.out.println("   Creating new MinimizableScrollPane");
			}
			minimizableComponent.setLayout( new BoxLayout( minimizableComponent, BoxLayout.X_AXIS ) );
			minimizableComponent.setMinFillerWidth( minFillerWidth );
			if (null != rootTable) {
				minimizableComponent.setRootTable( rootTable );
			}
			minimizableComponent.setSource( source );
			minimizableComponent.setColumnValue( this );
			if (debugLevel >= 30) {
				System.out.println("   componentMap.put with key: "+ mapKey( source ) );
			}
			componentMap.put( mapKey( source ), minimizableComponent );
		} else {
			if (debugLevel >= 30) {
				System.out.println("   ReUsing existing MinimizableScrollPane");
			}
		}
		updateComponent( minimizableComponent, source );
		// The listener is registered once per source, even when a cached pane is reused. Each
		// registration is recorded in notifiers so removePropertyChangeNotifiers can detach it.
		if (source instanceof PropertyChangeNotifier) {
			// Registration needs a subclass that implements PropertyChangeListener; otherwise
			// sources are neither listened to nor recorded.
			if (this instanceof PropertyChangeListener && !notifiers.contains( source )) {
				((PropertyChangeNotifier)source).addPropertyChangeListener(
						(PropertyChangeListener)this );
				notifiers.add( (PropertyChangeNotifier) source );
			}
		}
		if (debugLevel >= 30) {
			System.out.println(
					"   Returning a MinimizableScrollPane for: "+
					this.getClass().getName() );
			JComponent component = minimizableComponent.getComponent();
			if (null == component) {
				System.out.println("   null == minimizableComponent.getComponent()" );
			} else {
				ListTableModel tableModel = getTableModel( component );
				if (null == tableModel) {
					System.out.println("   null == tableModel" );
				} else {
					List data = tableModel.getData();
					System.out.println("   data.size(): "+ data.size() );
				}
			}
		}
		minimizableComponent.updateContainer();
		return minimizableComponent;
	}


	/**
	 * The cell value is the source itself, so the nested table is built from the row object; a
	 * null source maps to noValue.
	 */
	public Object getValue( Object source ) {
		if (null == source) {
			return noValue;
		}
		return source;
	}


	/**
	 * Detaches this listener from every recorded source, then empties both notifiers and the pane
	 * cache. Later newComponent calls therefore build new panes and register again.
	 */
	public void removePropertyChangeNotifiers() {
		if (this instanceof PropertyChangeListener) {
			Iterator iter = notifiers.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof PropertyChangeNotifier) {
					((PropertyChangeNotifier) obj)
						.removePropertyChangeListener((PropertyChangeListener)this);
				}
			}
		}
		notifiers.clear();
		componentMap.clear();
	}


	/**
	 * Affects only panes created afterwards.
	 */
	public void setMinimized( boolean value ) {
		minimized = value;
	}

	public boolean isMinimized() {
		return minimized;
	}


	/**
	 * Row height a host table should give a cell. Non-pane components go to the superclass, and
	 * minimized or table-less panes get minHeight. Otherwise, with a layout manager, a preferred
	 * height above minHeight adds 32; without one, it is minHeight times (rows + 2). The result is
	 * capped at maxViewHeight. Example: minHeight 20, 5 rows and no layout manager give 140, under
	 * a cap of 400. A layout preferred height of 500 gives 532, capped to 400.
	 */
	public int getHeight(Component cellComponent ) {
		if (null == cellComponent || !(cellComponent instanceof MinimizableScrollPane)) {
				return super.getHeight( cellComponent );
		}
		MinimizableScrollPane minimizableComponent = (MinimizableScrollPane) cellComponent;
		JComponent component = minimizableComponent.getComponent();
		if (!minimizableComponent.isMinimized() && null != component) {
			int rowCount = 0;
			int tableHeight = minHeight;
			if (component instanceof JTable) {
				rowCount = ((JTable)component).getRowCount();
			} else if (component instanceof GuiTable) {
				rowCount = ((GuiTable)component).getRowCount();
			}
			LayoutManager layoutMgr = component.getLayout();
			if (null != layoutMgr) {
				Dimension prefSize = layoutMgr.preferredLayoutSize( component );
				if ( prefSize.height > tableHeight ) {
					tableHeight = 32 + prefSize.height;
				}
			} else if (0 < rowCount) {
				tableHeight = minHeight * ( 2 + rowCount );
			}
			int viewHeight = Math.min( tableHeight, maxViewHeight );
			if (debugLevel >= 90) {
				System.out.println("ListTableColumnValue.getHeight: ");
				System.out.println("   component is "+ ObjectFactory.className( component ) );
				System.out.println("   rowCount:      "+ rowCount );
				System.out.println("   minHeight:     "+ minHeight );
				System.out.println("   maxViewHeight: "+ maxViewHeight );
				System.out.println("   viewHeight:    "+ viewHeight );
				System.out.println("   tableHeight:   "+ tableHeight );
			}
			return viewHeight;
		}
		return minHeight;
	}

	
	/**
	 * Used only for tables built after the call.
	 */
	public void setTableModelClass( Class value ) {
		tableModelClass = value;
	}


	public Class getTableModelClass() {
		return tableModelClass;
	}


	/**
	 * After this, newComponent returns null for every source until definitions are set again.
	 */
	public void clearColumnValues() {
		columnValues.clear();
	}


	/**
	 * A null key or array is ignored; an existing entry for the key is replaced, and its elements
	 * are cloned each time a table model is built.
	 */
	public void setColumnValues( String key, ColumnValue[] value ) {
		if (null != key && null != value)
			columnValues.put( key, value );
	}


	/**
	 * Looks up by whatever key is given; the build paths pass the string from getKey.
	 */
	public ColumnValue[] getColumnValues( Object key ) {
		if (null == key)
			return null;
		return columnValues.get( key );
	}

	
	/**
	 * Sets the template copied into each new table; null leaves each table with the column model
	 * setModel produced.
	 */
	public void setColumnModel( TableColumnModel value ) {
		columnModel = value;
	}


	public TableColumnModel getColumnModel() {
		return columnModel;
	}


	public int getMaxViewHeight() {
		return maxViewHeight;
	}


	/**
	 * Takes effect on the next getHeight call.
	 */
	public void setMaxViewHeight(int value) {
		this.maxViewHeight = value;
	}


	public int getMinFillerWidth() {
		return minFillerWidth;
	}


	public void setMinFillerWidth(int value) {
		this.minFillerWidth = value;
	}


	public int getPreferredViewWidth() {
		return preferredViewWidth;
	}


	/**
	 * Applied the next time updateTableHeight changes a table's height.
	 */
	public void setPreferredViewWidth(int value) {
		this.preferredViewWidth = value;
	}


	public boolean isShowGrid() {
		return showGrid;
	}


	/**
	 * Applied only when a table is first created.
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}


	public Color getBackground() {
		return background;
	}


	/**
	 * Applied at creation to the table and its parent container.
	 */
	public void setBackground(Color value) {
		this.background = value;
	}


	public ComponentTable getRootTable() {
		return rootTable;
	}


	/**
	 * Passed only to panes created after the call.
	 */
	public void setRootTable(ComponentTable value) {
		rootTable = value;
	}

}
