package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The envelope every SOAP server result carries: status, message, detail and paging counts. It is
 * the answer itself for operations whose only outcome is the status (removing a waitlist entry,
 * sending a new password); the other responses extend it with their payload.
 */
public class BaseMindBodyResponse {

    /**
     * The status the SOAP server gives a request that went through. Any other status
     * ("InvalidCredentials", "InvalidParameters", "InternalException", "FailedAction"...) is a
     * failure.
     */
    private static final String STATUS_SUCCESS = "Success";

    /**
     * Words by which a server message says that the client has no way to pay for what is being
     * booked, e.g. "Needs payment ClassID: 12 - Client has no way to pay for class."
     */
    protected static final String[] NEEDS_PAYMENT_KEYWORDS = {
            "needs payment", "no way to pay", "payment", "pricing option"
    };

    private String status;
    /**
     * Success stated outright by the answer (the success attribute of a FunctionDataXml result);
     * null means it is derived from {@link #status}.
     */
    private Boolean success;
    private int errorCode;
    private String message;
    private String xmlDetail;
    private int resultCount;
    private int currentPageIndex;
    private int totalPageCount;

    public BaseMindBodyResponse() {
    }

    /**
     * @return the server status, e.g. "Success" or "InvalidParameters"; null if the answer had
     *         none
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True when the request went through: the success flag when the answer stated one, otherwise
     * a status of {@link #STATUS_SUCCESS} (case is ignored).
     */
    public boolean isSuccess() {
        if (success != null) {
            return success.booleanValue();
        }
        return status != null && STATUS_SUCCESS.equalsIgnoreCase(status.trim());
    }

    /**
     * Sets the success flag the answer states outright (a FunctionDataXml result carries it as
     * the success attribute of its root). Null goes back to deriving success from the status.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * @return the numeric error code of the answer (200 when it went through); 0 when absent
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the server's message for the whole request; usually set only on failures
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    /**
     * The string resource that tells the user what went wrong, for failures the app knows how to
     * word. {@code R.string.empty_message} means there is no such wording and callers show the
     * server's own message. Responses whose failures the screens word themselves override this.
     */
    public int getHumanizedMessageResource() {
        return R.string.empty_message;
    }

    /**
     * True if any of the texts contains any of the keywords, ignoring case.
     */
    protected static boolean containsAny(Collection<String> texts, String... keywords) {
        if (texts == null) {
            return false;
        }
        for (String text : texts) {
            if (containsAny(text, keywords)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the text contains any of the keywords, ignoring case. A null text contains none.
     */
    protected static boolean containsAny(String text, String... keywords) {
        if (text == null) {
            return false;
        }
        String lowerText = text.toLowerCase(Locale.US);
        for (String keyword : keywords) {
            if (lowerText.contains(keyword.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the non-empty texts to the set, trimmed; the set drops repeats.
     */
    protected static void addMessages(Set<String> target, Collection<String> texts) {
        if (texts == null) {
            return;
        }
        for (String text : texts) {
            if (text != null && text.trim().length() > 0) {
                target.add(text.trim());
            }
        }
    }

    /**
     * The given item messages, without repeats and in order; when there are none, the response's
     * own message (if any). Never null.
     */
    protected List<String> mergeWithResponseMessage(Collection<String> itemMessages) {
        Set<String> merged = new LinkedHashSet<String>();
        addMessages(merged, itemMessages);
        if (merged.isEmpty() && message != null && message.trim().length() > 0) {
            merged.add(message.trim());
        }
        return new ArrayList<String>(merged);
    }

    /**
     * Joins the messages one per line; an empty string when there are none.
     */
    protected static String joinLines(Collection<String> messages) {
        StringBuilder builder = new StringBuilder();
        if (messages != null) {
            for (String line : messages) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }

    /**
     * The list itself when it is an ArrayList, a copy otherwise, an empty list for null; payload
     * setters use it so getters never return null and callers may cast to ArrayList and sort.
     */
    protected static <T> ArrayList<T> toArrayList(Collection<T> items) {
        if (items instanceof ArrayList) {
            return (ArrayList<T>) items;
        }
        return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    /**
     * The first element, or null for a null or empty list.
     */
    protected static <T> T firstOrNull(List<T> items) {
        return (items == null || items.isEmpty()) ? null : items.get(0);
    }

    @Override
    public String toString() {
        return "BaseMindBodyResponse [getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
