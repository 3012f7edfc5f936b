// Stand-in for the MuPDF core type com.artifex.mupdf.OutlineItem (MuPDF is a native PDF library, not
// served by any registry and not rebuilt here). Named only by MEGMapsCoreInterface, which nothing
// implements or calls, so the type is empty.
package com.artifex.mupdf;

/**
 * MuPDF's OutlineItem carries a level, a title and a page; this one carries nothing.
 */
public class OutlineItem {
}
