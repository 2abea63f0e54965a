package com.weldaza.fma.model.views;

/**
 * One row of the reservation summary of the booking screens: a title, a text and an optional arrow.
 */
public class ReservationCellInfo {

    /**
     * Title and text are returned as given; unlike Visit.getName, a missing value stays null.
     */
    private String title;
    private String text;
    // Whether the row shows an arrow because tapping it opens a choice.
    private boolean showArrow;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public String toString() {
        return "ReservationCellInfo["
                + "title=" + title
                + ", text=" + text
                + ", showArrow=" + showArrow
                + "]";
    }
}
