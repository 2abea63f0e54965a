package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.Program;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the GetClassesResult element: its Classes list goes to {@link ClassDataParser}. The
 * classes of the programs excluded by the app's customization
 * ({@link ApplicationConstants#CUSTOMIZATION_EXCLUDE_PROGRAM_IDS}) and the workshops (classes of an
 * enrollment program) can be left out.
 */
public class GetClassesResponseParser extends
        PayloadResponseParser<GetClassesResponse, List<ClassData>> {

    private static final String BASE_TAG = "GetClassesResult";
    private static final String CLASSES = "Classes";
    /** Schedule type of the programs whose classes are workshops. */
    private static final String ENROLLMENT = "Enrollment";

    /**
     * The filters are per-instance fields, so there is no shared instance of this parser.
     */
    private final boolean filterClasses;
    private final boolean filterWorkshops;

    /**
     * @param filterClasses   leave out the classes of the excluded programs
     * @param filterWorkshops leave out the classes of enrollment programs
     * @return a parser applying the given filters
     */
    public static GetClassesResponseParser getParser(boolean filterClasses,
                                                     boolean filterWorkshops) {
        // A new parser is built on every call, because each one carries its own pair of filter
        // flags.
        return new GetClassesResponseParser(BASE_TAG, filterClasses, filterWorkshops);
    }

    /**
     * @param baseTag         name of the result element
     * @param filterClasses   leave out the classes of the excluded programs
     * @param filterWorkshops leave out the classes of enrollment programs
     */
    protected GetClassesResponseParser(String baseTag, boolean filterClasses,
                                       boolean filterWorkshops) {
        // baseTag lets a subclass reuse the same filters for another result element that holds a
        // Classes list.
        super(baseTag, CLASSES, ClassDataParser.getListParser());
        this.filterClasses = filterClasses;
        this.filterWorkshops = filterWorkshops;
    }

    @Override
    protected GetClassesResponse createResponseObject() {
        return new GetClassesResponse();
    }

    @Override
    protected void setPayload(GetClassesResponse response, List<ClassData> classes) {
        // Sized to the input, which is the most that can be kept.
        List<ClassData> kept = new ArrayList<ClassData>(classes.size());
        for (ClassData classData : classes) {
            Program program = getProgram(classData.getClassDescription());
            // A class with no description or program is neither a workshop nor excluded, so it is
            // always kept.
            boolean workshop = program != null && ENROLLMENT.equals(program.getScheduleType());
            // A class is dropped when either enabled filter matches it; with both flags false,
            // every class is kept.
            if (!(filterWorkshops && workshop) && !(filterClasses && isProgramExcluded(program,
                    ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS))) {
                kept.add(classData);
            }
        }
        response.setClasses(kept);
    }

    /**
     * @return the program of a class description, or null
     */
    static Program getProgram(ClassDescription description) {
        return description == null ? null : description.getProgram();
    }

    /**
     * @return whether the program's id is one of the excluded ids (blank entries never match)
     */
    static boolean isProgramExcluded(Program program, String[] excludedIds) {
        if (program == null || program.getId() == null || excludedIds == null) {
            return false;
        }
        // Ids are compared as text after trimming the entry, so id 12 matches " 12 " but not
        // "012".
        String id = String.valueOf(program.getId());
        for (String excludedId : excludedIds) {
            if (excludedId != null && id.equals(excludedId.trim())) {
                return true;
            }
        }
        return false;
    }
}
