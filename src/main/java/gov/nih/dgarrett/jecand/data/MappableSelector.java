package gov.nih.dgarrett.jecand.data;

/**
     * A MappableSelector.
     *
     */
    public interface MappableSelector extends IDataSelector {

        /**
         *  @return the lowest Map Key (SelfMapable.getKey()) that the selector
         *          will match.
         */
        Object lowKeyValue();

        /**  @return the highest Map Key (SelfMapable.getKey()) that the selector
         *          will match.
         */
        Object highKeyValue();
    }
