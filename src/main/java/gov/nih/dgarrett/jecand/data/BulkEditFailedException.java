package gov.nih.dgarrett.jecand.data;

/**
  * An unchecked exception thrown when a bulk-edit operation fails.
  */

public class BulkEditFailedException extends RuntimeException
   {
      /**
       * This is unchecked, so callers do not have to declare or catch it.
       */
      public BulkEditFailedException () {}
      public BulkEditFailedException (String message) { super (message);  }
   }
