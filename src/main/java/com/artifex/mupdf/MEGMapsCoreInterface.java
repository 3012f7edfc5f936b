/*
 * Declares the contract of a document core: page counting and navigation, page size, an alert
 * wait-and-reply cycle, focused form widgets, passwords, outlines, links, search, text and HTML
 * extraction, saving, strike-out annotations, click handling, opening a file or buffer, and
 * drawing. Most operations come in pairs with an Internal counterpart taking the same or fewer
 * arguments. The pairs do not always share a result type: the Internal forms of setting widget
 * text and passing a click return an int, not a boolean or a PassClickResult.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

public interface MEGMapsCoreInterface {
    int countPages();

    int countPagesInternal();

    void gotoPage(int page);

    void gotoPage(int page, boolean force);

    void gotoPageInternal(int localActionPageNum);

    PointF getPageSize(int page);

    float getPageWidth();

    float getPageHeight();

    void startAlerts();

    void startAlertsInternal();

    void stopAlerts();

    void stopAlertsInternal();

    /**
     * Returns an alert for the caller to answer through replyToAlert; the Internal forms of
     * waiting and replying use MuPDFAlertInternal instead.
     */
    MuPDFAlert waitForAlert();

    MuPDFAlertInternal waitForAlertInternal();

    void replyToAlert(MuPDFAlert alert);

    void replyToAlertInternal(MuPDFAlertInternal alert);

    void onDestroy();

    void destroying();

    void setFocusedWidgetChoiceSelected(String[] selected);

    void setFocusedWidgetChoiceSelectedInternal(String[] selected);

    String[] getFocusedWidgetChoiceSelected();

    String[] getFocusedWidgetChoiceOptions();

    boolean setFocusedWidgetText(int pageNumber, String text);

    int setFocusedWidgetTextInternal(String text);

    String getFocusedWidgetTextInternal();

    int getFocusedWidgetTypeInternal();

    boolean authenticatePassword(String password);

    boolean authenticatePasswordInternal(String password);

    RectF[] getWidgetAreas(int pageNumber);

    RectF[] getWidgetAreasInternal(int page);

    OutlineItem[] getOutline();

    OutlineItem[] getOutlineInternal();

    LinkInfo[] getPageLinks(int pageNum);

    LinkInfo[] getPageLinksInternal(int pageNum);

    RectF[] searchPage(String text);

    RectF[] searchPage(int pageNumber, String text);

    byte[] textAsHtml();

    TextWord[][] textLines(int pageNumber);

    TextChar[][][][] text();

    byte[] html(int pageNum);

    void save();

    void saveInternal();

    boolean hasChanges();

    boolean hasChangesInternal();

    void addStrikeOutAnnotation(int page, RectF[] marks);

    void addStrikeOutAnnotationInternal(RectF[] marks);

    PassClickResult passClickEvent(int pageNumber, float x, float y);

    int passClickEventInternal(int pageNumber, float x, float y);

    boolean hasOutline();

    boolean hasOutlineInternal();

    boolean needsPassword();

    boolean needsPasswordInternal();

    long openFile(String path) throws IOException;

    long openBuffer();

    /**
     * Takes the page, the full zoomed size and a patch origin and size, and returns a Bitmap.
     */
    Bitmap drawPage(int pageNumber, int width, int height, int xOrigin, int yOrigin, int patchWidth, int patchHeight);

    /**
     * Receives the target Bitmap as an argument instead of returning one, and takes no page
     * number.
     */
    void drawPage(Bitmap buffer, int zoomWidth, int zoomHeight, int patchX, int patchY, int patchWidth, int patchHeight);

    /**
     * Pairs a BitmapHolder with a returned Bitmap; the Internal form takes the Bitmap directly and
     * returns nothing.
     */
    Bitmap updatePage(BitmapHolder h, int page, int zoomWidth, int zoomHeight, int patchX, int patchY, int patchWidth, int patchHeight);

    void updatePageInternal(Bitmap buffer, int page, int zoomWidth, int zoomHeight, int patchX, int patchY, int patchWidth, int patchHeight);
}
