package gov.nih.dgarrett.jecand.data;

/**
 * This defines a Data Selector that can change its parameters.
 * This is currently being done by the use of properties.
 * Selectors who change their parameters based on other properties
 * can be added then IMutatingSelectors become there listeners.
 *
 * @see IDataTap
 * @see IDataElements
 */
public interface IMutatingSelector extends IDataSelector {

     /**
      * getRawDataSelector is the read side of this setter.
      */
     void setRawDataSelector(IDataSelector rawSelector);
     IDataSelector getRawDataSelector();
}
