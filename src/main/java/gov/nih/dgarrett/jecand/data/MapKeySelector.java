package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Map;

/**
     * Select data based on the Map key.
     * Unless the data is set up so that the map keys directly
     * correspond to persistence keys, this will not work well.
     *
     * Keys are matched with equals.
     */
    public class MapKeySelector implements IDataSelector, Cloneable {

        /** the key to select */
        protected Object key    = null;

        public MapKeySelector() {
        }

        public MapKeySelector(Object value) {
            setKey(value);
        }

        /** @param dataTap the dataTap to validate.  A null tap is accepted.
         *  @return true if the tap is null or a Map.
         */
        public boolean compatibleDataTap(IDataTap dataTap) {

            // all null are OK
            if (null == dataTap) {
                return true;
            }

            // Only the tap's type is checked, so any tap that is also a Map passes, such as
            // DataTapTreeMap.
            return dataTap instanceof Map;
        }

        /** see checkData */
        public boolean checkData(SelfMappable test) {
            // A selector without a key matches nothing, even an element whose key is null.
            if (null == key) {
                return false;
            }

            return key.equals(test.getKey());
        }

        /** @return true if test is a SelfMappable whose key equals
         *          the key of this selector.
         */
        public boolean checkData(Object test) {
            // Elements that are not SelfMappable never match.
            if (test instanceof SelfMappable) {
                return checkData((SelfMappable)test);
            }
            return false;
        }

        /** Returns a string representation of this object */
        public String toString() {
            return "key:  " + key;
        }

        /** @return true if  this an obj are the same type of data selector.
         *  @return true if  and have the same data selection properties.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || !(obj instanceof MapKeySelector)) {
                return false;
            }

            MapKeySelector b = (MapKeySelector)obj;

            // Two null keys are equal, which agrees with hashCode returning 0 for a null key.
            if (null == this.key && null == b.key) {
                return true;
            } else if (null == this.key && null != b.key) {
                return false;
            } else if (null != this.key && null == b.key) {
                return false;
            }

            return this.key.equals(b.key);
        }

        /** Returns a shallow copy of this selector; the key is shared. */
        public Object clone() {
            // The key object is shared with the copy. setKey on either replaces only that
            // selector's reference.
            try {
                MapKeySelector ditto = (MapKeySelector)super.clone();
                return ditto;
            } catch(CloneNotSupportedException e) {
                throw new InternalError();
            }
        }

        /** @return a hashCode for this object */
        public int hashCode() {
            if (null == key) {
                return 0;
            }

            return key.hashCode();
        }

        /** @return true if obj is a MapKeySelector equal to this one.
         */
        public boolean isSubset(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || !(obj instanceof MapKeySelector)) {
                return false;
            }

            // With a single key, one selector is a subset of another only when the keys are equal.
            return equals(obj);
        }

        public void setKey(Object value) {
            key = value;
        }

        public Object getKey() {
            return key;
        }
    }
