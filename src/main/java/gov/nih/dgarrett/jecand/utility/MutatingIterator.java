package gov.nih.dgarrett.jecand.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** 
* This class takes an existing iterator and maps its elements to another type -- depending on a mapping object. The default mapping is the identity map.
 */  
public
class MutatingIterator implements Iterator
{
    /**  A field for storing a reference to an iterator that this one is based on.  */
    private Iterator iter = null;
    
    /**  A field for storing the destination map that translates elements from the iter type to the destination type.  */
    private IMutator mutator = null;
    
    /** Default constructor. Use setIter and setMutator to init the components manually. */
    public
    MutatingIterator()
    {
        // Both parts start null, so hasNext reports false and next throws until setIter supplies
        // an inner iterator.
        this((Iterator) null, (IMutator) null);
    }
    
    /**
     * Constructs and returns an instance of this class with the input contents.
     */
    public
    MutatingIterator(Iterator newIter, IMutator newMutator)
    {
        setIter(newIter);    setMutator(newMutator);
    }
    
    /**
     * Determines if there is an element that follows.
     */
    public
    boolean hasNext()
    {
        // A missing inner iterator behaves like an empty one rather than failing.
        if (iter == null)     return(false);
        return iter.hasNext();
    }
    
    /**
     * Returns an element that follows.
     * A NoSuchElementException is thrown if there is no inner iterator or no more elements follow. This condition can be checked with the hasNext method.
     */
    public
    Object next()
    {
        if (iter == null)
        {
            throw(new NoSuchElementException("iter == null"));
                    
        }
        
        // The inner iterator advances before mapping, so an element is consumed even if mutate
        // throws.
        Object obj = iter.next();
        // Without a mutator the element passes through unchanged, which is the identity mapping.
        if (mutator == null)  return(obj);
        else                  return(mutator.mutate(obj));
    }
    
    /** 
     * This method simply calls remove on the inner iter object.
     */
    public
    void remove()
    {
        // Removal acts on the inner iterator's source and its last returned element. With no inner
        // iterator it quietly does nothing.
        if (iter == null)     return;
        iter.remove();
    }
    
    /** 
     * A field for storing a reference to an iterator that this one is based on.
     */
    public
    void setIter(Iterator value) {    iter = value;    }
    
    /** 
     * Returns the value of the Iterator field.
     */
    public
    Iterator getIter() {    return(iter);    }
    
    /**
     * A field for storing the destination map that translates elements from the iter type to the destination type.
     */
    public
    void setMutator(IMutator value) {    mutator = value;    }
    
    /** 
     * Returns the value of the Mutator field.
     */
    public
    IMutator getMutator() {    return(mutator);    }
}
