package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Classes returned by GetClasses, and by RemoveClientsFromClasses, whose answer has the same
 * shape. For a refused removal the classes carry the server's messages.
 */
public class GetClassesResponse extends BaseMindBodyResponse {

    /**
     * Words by which a refused removal says it comes too late to cancel without a penalty (it may
     * go through as a late cancel).
     */
    private static final String[] LATE_CANCEL_KEYWORDS = {
            "late cancel", "latecancel", "too late", "cancellation window"
    };

    /**
     * Words by which a refused removal says it cannot be cancelled at all.
     */
    private static final String[] CANCEL_NOT_ALLOWED_KEYWORDS = {
            "not allowed", "cannot cancel", "can not cancel", "can't cancel", "cannot be cancel",
            "can no longer", "not cancellable", "not cancelable"
    };

    /**
     * Starts empty, so getClasses and getErrorMessages never see a null list.
     */
    private List<ClassData> classes = new ArrayList<ClassData>();

    /**
     * @return the classes; never null
     */
    public List<ClassData> getClasses() {
        // Returned as is, not copied, so sorting or editing it changes this response.
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = toArrayList(classes);
    }

    /**
     * Orders classes by start time, earliest first, with classes lacking a start time placed
     * after all dated ones. Both classes must be non-null.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {
            @Override
            public int compare(ClassData class1, ClassData class2) {
                // Undated classes compare as later than any dated one, so a sort puts them at the
                // end; two undated classes compare equal and keep their order in a stable sort. A
                // null class throws NullPointerException.
                if (class1.getStartDateTime() == null && class2.getStartDateTime() == null) {
                    return 0;
                } else if (class1.getStartDateTime() == null) {
                    return 1;
                } else if (class2.getStartDateTime() == null) {
                    return -1;
                } else {
                    return class1.getStartDateTime().compareTo(class2.getStartDateTime());
                }
            }
        };
    }

    /**
     * The server messages of the classes (their own and their clients'), or the response message
     * when the classes carry none.
     */
    private List<String> getErrorMessages() {
        List<String> itemMessages = new ArrayList<String>();
        for (ClassData classData : classes) {
            // Null entries in the list are skipped rather than failing the message lookup.
            if (classData != null) {
                itemMessages.addAll(classData.getMergedMessages());
            }
        }
        return mergeWithResponseMessage(itemMessages);
    }

    /**
     * For a refused removal: {@code R.string.class_late_cancel_warning_msg} when the server says it
     * is too late to cancel without a penalty, {@code R.string.class_cancel_not_allowed} when it
     * says the class cannot be cancelled, and {@code R.string.empty_message} otherwise (and on
     * success), where the screen shows the server message.
     */
    @Override
    public int getHumanizedMessageResource() {
        // The keyword check applies only to a refused removal; a success always maps to
        // empty_message.
        if (isSuccess()) {
            return R.string.empty_message;
        }
        List<String> errors = getErrorMessages();
        // Late cancel is checked first, so a message matching both sets, e.g. "too late, cannot
        // cancel", gets the late-cancel warning.
        if (containsAny(errors, LATE_CANCEL_KEYWORDS)) {
            return R.string.class_late_cancel_warning_msg;
        } else if (containsAny(errors, CANCEL_NOT_ALLOWED_KEYWORDS)) {
            return R.string.class_cancel_not_allowed;
        }
        // No keyword matched, so the screen falls back to showing the server's own message.
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "GetClassesResponse [classes=" + classes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
