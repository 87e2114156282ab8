package gov.nih.dgarrett.jecand.utility;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Implementation of stack that can be used to implement a hierarchical
 * key.
 *
 * */
public class KeyedStack extends Stack implements KeyGen {

		// The default key, returned when the stack is empty.
		protected String baseString = null;

		// A hashtable of keys for elements that cause a pop on this stack
		protected Hashtable popKeys = new Hashtable(30);

		// A hashtable of keys for elements that cause a push on this stack
		protected Hashtable pushKeys = new Hashtable(30);

		/*
		 *  default constructor
		 */

		public KeyedStack() {
		}

		/*
		 *  single arg constructor
		 */

		public KeyedStack(String _baseString) {
			// The base key is never on the stack itself, so pops cannot remove it.
			baseString = _baseString;
		}


		/**
		 * Convenience method tests (enabled) key to see if it can be pushed
		 *
		 * @return true if pushed successfully.
		 */
		public boolean pushIfEnabled(String key) {
			// This mechanism allows control of whether items on the stack
			// push keys onto the keyedStack.
			if(key!=null && pushKeys.containsKey(key)) {
				// retrieve key to push on the stack
				String newString = (String)pushKeys.get(key);
				// enabled if the newKey is not null
				if(newString==null) {
					return false;
				}
				// if there is no current key, then just replace the base
				// string with the newString
				String currentString = getKey();
				// With an empty stack and no base key, the first push key becomes the base. It
				// therefore cannot be popped later.
				if(currentString==null) {
					setBaseString(newString);
					return true;
				} else {
					// A key equal to the current one adds no level, so repeated nesting of the
					// same key needs no matching pop.
					if(currentString.equals(newString)) {
						return false;
					} else {
						push(newString);
						return true;
					}
				}
			} else {
				return false;
			}
		}

		/**
		 * Convenience method tests (enabled) key to see if it can be popped
		 *
		 * @return true if popped successfully.
		 */
		public boolean popIfEnabled(String key) {
			// the key is nonnull and contained in the popKeys hash table
			if(key!=null && popKeys.containsKey(key)) {
				// cant pop an empty stack!
				if(!empty()) {
					// putPopKeys stores false for a null flag, so the unboxing below never sees
					// null.
					Boolean popEnabled = (Boolean)popKeys.get(key);
					// determine if we can pop
					if (!popEnabled.booleanValue()) {
						return false;
					} else {
						// Once the stack empties, getKey falls back to baseString.
						pop();
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * set baseString key
		 *
		 */
		public void setBaseString(String value) {
			baseString = value;
		}

		/**
		 * get baseString key
		 *
		 */

		public String getBaseString() {
			return baseString;
		}

		/**
		 * Method put pop keys into the popKeys hash table
		 */

		public void putPopKeys(String key, Boolean value) {
			if(key==null) return;
			if(value==null) {
				// a null value disables popping for this key
				value = new Boolean(false);
			}
			popKeys.put(key,value);
		}

		/**
		 * Method removes a key from the popKeys hash table
		 */

		public void removePopKeys(String key) {
			if(key!=null) {
				popKeys.remove(key);
			}
		}

		/**
		 * Method tests if the supplied key is set
		 */

		public boolean containsPopKeys(String key) {
			if(key!=null) {
				return popKeys.containsKey(key);
			}
			return false;
		}


		/**
		 * Method put push keys into the pushKeys hash table
		 * if supplied keyValue is null it is possible that it was set at some
		 * time previously, and it is being cleared, so we remove it from the
		 * hashtable instead of trying to store it.
		 */

		public void putPushKeys(String key, String value) {
			if(key==null) return;
			// Hashtable cannot hold null values, so a null value removes the mapping instead.
			if(value==null) {
				// equivalent to not storing a key at all
				if(pushKeys.containsKey(key)) {
					pushKeys.remove((Object)key);
				}
			} else {
				pushKeys.put(key,value);
			}
		}

		/**
		 * Method removes a key from the pushKeys hash table
		 */

		public void removePushKeys(String key) {
			if(key!=null) {
				pushKeys.remove(key);
			}
		}

		/**
		 * Method tests if the supplied key is set
		 */

		public boolean containsPushKeys(String key) {
			if(key!=null) {
				return pushKeys.containsKey(key);
			}
			return false;
		}

		/**
		 * Convenience method returns the key at the top of the stack
		 *
		 * @return baseString if stack is empty.
		 */

		@Override
		public String getKey() {
			// The base key may itself be null.
			if(empty()) {
				return baseString;
			}
			return (String)peek();
		}
}
