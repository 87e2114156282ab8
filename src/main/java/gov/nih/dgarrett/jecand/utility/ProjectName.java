package gov.nih.dgarrett.jecand.utility;

/**
 * This class manages how the project name looks. Project names are hierarchical entities. For example, the main project is wholeStudy1, below it, the daughter projects are detailedStudyA, detailedStudyB, etc. This class allows the longer name to be displayed. E.g., detailedStudyA /wholeStudy1/detailedStudyA or a shorter excepr, such as detailedStudyA. A parent name can also be specified.
 */
public final class ProjectName {
  /**
   * private constructor prevents the instaniation processing evne for a static item (singleton pattern).
   */
  private ProjectName() {
  }

  /**
   * This attempts to displays a project name descendint upwards count items. The different layers are delimited by the '/'.
   * @param count of how far to display the different names. A zero implies the entire project should be printed.
   * @param projectName the full name of the project
   * @return a possibly shortened name for the project.
   */
  public static String relativeName(int count, String projectName) {
    if ( (null == projectName) || (0 == count)) {
      return projectName;
    }
    StringBuffer sBuff = new StringBuffer(64);
    // A leading '/' produces an empty first element, so "/a/b" splits into "", "a", "b". A count
    // of 1 gives "b", 2 gives "a/b", and 3 or more gives "/a/b". A negative count gives "".
    String[] elements = projectName.split("/");
    // Never start before the first element when count exceeds the depth.
    int start = Math.max(0, elements.length - count);
    for (int i = start; i < elements.length; i++) {
      sBuff.append(elements[i]);
      if (i + 1 < elements.length) {
        sBuff.append("/");
      }
    }
    return sBuff.toString();
  }

  /** 
   * Returns the study above the input projectName. Note this is just the name (just like projectName), not the the reference File or directory. The name of the parent study is displayed as the next upper name of the input study (projectName). An example of this name hierarchy is '/studyGroup3/detailStudy1/introRun4.
   */
  public static String parentStudyName(String projectName) {
    if (null == projectName) { // Check preconditions.
      return projectName;
    }
    StringBuffer sBuff = new StringBuffer(64);
    // For "/studyGroup3/detailStudy1/introRun4" this gives "/studyGroup3/detailStudy1". A name
    // without '/' gives "". Split drops trailing empty strings, so "a/b/" gives "a".
    String[] elements = projectName.split("/");
    int end = elements.length - 1;
    for (int i = 0; i < end; i++) {
      sBuff.append(elements[i]);
      if (i + 1 < end) {
        sBuff.append("/");
      }
    }
    return sBuff.toString();
  }

}
