/*
 * Draws a navigation route over a view whose points are stored as normalized string coordinates,
 * and lets the caller step along it. Start and end vertices are set first, and they are kept only
 * once a NavigationUtils is present. calcualtePath then asks it for the shortest path, orients the
 * edges end to end, prepends a copy of the first edge as a start step, and stores the result both
 * as navigationSteps and as routeMap. When switching direction, preCalculatePath reverses the
 * stored edges instead. currentPosition indexes navigationSteps; moveToNext, moveToPrevious and
 * getCurrent read it, and onDraw paints from it.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.View;

import com.meldavo.map.Edge;
import com.meldavo.map.NavigationUtils;
import com.meldavo.map.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RouteView extends View {
    private Vector<Paint> pathPaintVector;
    private Vector<Paint> circlePaintVector;

    /**
     * Edges painted by setRouteMap; after a path is computed this is the same list object as
     * navigationEdges.
     */
    private List<Edge> routeMap;
    private Vertex nodeStart;
    private Vertex nodeEnd;
    /**
     * Index into navigationSteps; position 0 is the start step that calcualtePath and
     * preCalculatePath prepend.
     */
    private int currentPosition;
    private Vector<Edge> navigationSteps;
    private Paint coveredPaint;
    private Paint highlightedCirclePaint;
    private Paint locationPaint;
    private int width;
    private int height;
    private NavigationUtils navigationUtils;

    /**
     * While true, setStartNode and setEndNode keep the previous navigationEdges so
     * preCalculatePath can reverse them.
     */
    boolean isSwitching = false;
    List<Edge> navigationEdges = new ArrayList();

    /**
     * Re-runs both setters with the stored vertices: this resets currentPosition to 0 and, unless
     * switching, empties navigationEdges.
     */
    public void setNavigationUtils(NavigationUtils navigationUtils) {
        this.navigationUtils = navigationUtils;
        this.setStartNode(nodeStart);
        this.setEndNode(nodeEnd);

    }


    public List<Edge> getRouteMap() {
        return routeMap;
    }

    public boolean routeNotFound = false;

    /**
     * The circle is centred on the end point only, with radius strokeWidth/2 - 0.5; a 16 px stroke
     * gives radius 7.5.
     */
    private void drawLineOrCircle(Canvas canvas, Paint paint, float xStart, float yStart, float xEnd, float yEnd, boolean asLine, float strokeWidth) {
        if (asLine) {
            canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
        } else {
            canvas.drawCircle(xEnd, yEnd, strokeWidth / 2.0f - 0.5f, paint);
        }
    }

    /**
     * Stores the list, and paints only when both a canvas and a list are given. Only edges whose
     * source uuid equals the current step's destination uuid are drawn. With no steps, currentId
     * stays null, so no edge matches and nothing is painted.
     */
    public void setRouteMap(List<Edge> routeMap, Canvas canvas) {
        this.routeMap = routeMap;
        if (null != canvas && null != routeMap) {
            Iterator<Edge> iterator;
            int i;
            Edge edge;
            String currentId = null;
            if (this.navigationSteps.size() > 0) {
                Edge currentEdge = this.navigationSteps.get(this.currentPosition);
                currentId = currentEdge.getDestination().getLocationUuid();
            }

            i = 0;
            for (iterator = routeMap.iterator(); iterator.hasNext(); i++) {
                edge = iterator.next();
                if (edge.getSource().getLocationUuid().equals(currentId)) {
                    // Normalized coordinates are scaled by the size from onSizeChanged: "0.25" on
                    // an 800 px wide view gives x = 200.
                    float xStart = Float.parseFloat(edge.getSource().getxNormalized()) * (float) width;
                    float yStart = Float.parseFloat(edge.getSource().getyNormalized()) * (float) height;
                    float xEnd = Float.parseFloat(edge.getDestination().getxNormalized()) * (float) width;
                    float yEnd = Float.parseFloat(edge.getDestination().getyNormalized()) * (float) height;
                    // Circle paints pair with path paints by index, so each circle's radius
                    // follows the width of its matching line layer.
                    for (Paint circlePaint : circlePaintVector) {
                        drawLineOrCircle(canvas, circlePaint, xStart, yStart, xEnd, yEnd, false, pathPaintVector.get(circlePaintVector.indexOf(circlePaint)).getStrokeWidth());
                    }

                    // i counts positions in routeMap and is compared with the step index, so the
                    // covered overlay is applied by list position.
                    if (i <= currentPosition) {
                        drawLineOrCircle(canvas, highlightedCirclePaint, xStart, yStart, xEnd, yEnd, false, coveredPaint.getStrokeWidth() / 2.0f);
                    }

                    // Lines are layered from the widest stroke to the narrowest, so each narrower
                    // line draws over the wider ones.
                    for (Paint pathPaint : pathPaintVector) {
                        drawLineOrCircle(canvas, pathPaint, xStart, yStart, xEnd, yEnd, true, 0);
                    }


                    if (i <= currentPosition) {
                        drawLineOrCircle(canvas, coveredPaint, xStart, yStart, xEnd, yEnd, true, 0);

                    }
                }
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painting is redone from the stored route on every draw; afterwards a filled circle of
        // radius 20 marks the current step's destination.
        setRouteMap(this.routeMap, canvas);
        Edge currentEdge = this.getCurrent();
        if (currentEdge != null) {
            canvas.drawCircle(Float.parseFloat(currentEdge.getDestination().getxNormalized()) * (float) width, Float.parseFloat(currentEdge.getDestination().getyNormalized()) * (float) height, 20.0f, this.locationPaint);
        }
    }

    public RouteView(Context context) {
        super(context);
        this.context = context;
        pathPaintVector = new Vector<>();
        circlePaintVector = new Vector<>();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Four stroke layers of 8, 6, 4 and 2 dp; each also adds a 1-wide circle paint at the same
        // index.
        addPathPaint(paint, converUnit(context, 8), -16436993);
        addPathPaint(paint, converUnit(context, 6), -16490241);
        addPathPaint(paint, converUnit(context, 4), -16609025);
        addPathPaint(paint, converUnit(context, 2), -16662273);
        this.navigationSteps = new Vector();
        // Copies the base STROKE paint and later gets a 3 dp width; the highlight and location
        // paints start from this copy.
        this.coveredPaint = new Paint(paint);
        this.coveredPaint.setColor(-16436993);
        this.coveredPaint.setStrokeWidth(this.converUnit(context, 3));
        this.highlightedCirclePaint = new Paint(this.coveredPaint);
        this.locationPaint = new Paint(this.coveredPaint);
        this.locationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.locationPaint.setColor(-1442840576);
    }

    /**
     * Converts dp to pixels by display density: 8 dp at density 2.0 gives 16 px.
     */
    private float converUnit(Context context, int value) {
        // The unit is TypedValue.COMPLEX_UNIT_DIP, so values are density-independent pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) value, context.getResources().getDisplayMetrics());
    }

    private void addPathPaint(Paint paint, float strokeWidth, int color) {
        Paint pathPaint = new Paint(paint);
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setColor(color);
        this.pathPaintVector.add(pathPaint);
        Paint circlePaint = new Paint(pathPaint);
        circlePaint.setStrokeWidth(1.0f);
        this.circlePaintVector.add(circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean isSwitching() {
        return isSwitching;
    }

    public void setIsSwitching(boolean switching) {
        isSwitching = switching;
    }

    /**
     * Resets to the first step. The vertex is kept only if navigationUtils is set, otherwise it is
     * cleared; passing null also drops startNodePoints.
     */
    public void setStartNode(Vertex node) {
        currentPosition = 0;
        if (!isSwitching)
            setNavigationEdges(new ArrayList<Edge>());
        this.nodeStart = node;
        if (this.nodeStart != null) {
            if (null != this.navigationUtils) {
                this.setNodeStart(this.nodeStart);
            } else {
                this.nodeStart = null;
            }
        } else {
            startNodePoints = null;
        }

    }

    public void setEndNode(Vertex endNode) {
        currentPosition = 0;
        if (!isSwitching)
            setNavigationEdges(new ArrayList<Edge>());
        this.nodeEnd = endNode;
        if (this.nodeEnd != null) {
            if (null != this.navigationUtils) {
                this.setNodeEnd(this.nodeEnd);
            } else {
                this.nodeEnd = null;
            }
        } else {
            endNodePoints = null;
        }


    }

    /**
     * On an empty step list size-1 is -1, so this is false.
     */
    public boolean hasNextStep() {
        return this.currentPosition < this.navigationSteps.size() - 1;
    }

    public boolean hasPrviousStep() {
        return this.currentPosition > 0;
    }

    /**
     * Walks forward, adding the normalized length of each following edge, until the total exceeds
     * 0.01 or the last step is reached. If the threshold is crossed after more than one step, it
     * backs off by one. Example: from step 2, if step 3 is 0.004 long and step 4 is 0.02 long, the
     * total reaches 0.024 at step 4, and the walk settles on step 3. If step 3 alone exceeded
     * 0.01, it would stay on step 3. The final get needs a non-empty step list.
     */
    public Edge moveToNext() {
        float totalDistance = 0.0f;

        int nextPossibleStep = currentPosition;
        while (hasNextStep() && hasNextStep() && this.navigationSteps.size() > nextPossibleStep + 1) {
            nextPossibleStep++;

            Edge edge = this.navigationSteps.get(nextPossibleStep);
            float xStart = Float.parseFloat(edge.getSource().getxNormalized());
            float yStart = Float.parseFloat(edge.getSource().getyNormalized());
            float xEnd = Float.parseFloat(edge.getDestination().getxNormalized());
            float yEnd = Float.parseFloat(edge.getDestination().getyNormalized());
            totalDistance += (float) Math.sqrt((xStart - xEnd) * (xStart - xEnd) + (yStart - yEnd) * (yStart - yEnd));
            if (totalDistance > 0.01) {
                if (nextPossibleStep > currentPosition + 1)
                    nextPossibleStep--;
                break;
            }

        }
        currentPosition = nextPossibleStep;
        // With a null canvas this only reassigns routeMap; the repaint comes from invalidate.
        setRouteMap(this.routeMap, null);
        invalidate();
        return this.navigationSteps.get(currentPosition);
    }


    /**
     * Stays on step 0 when already there, but still needs at least one step to return.
     */
    public Edge moveToPrevious() {
        if (hasPrviousStep())
            currentPosition--;
        setRouteMap(routeMap, null);
        invalidate();
        return navigationSteps.get(currentPosition);
    }

    public void setNavigationEdges(List<Edge> edges) {
        this.navigationEdges = edges;
    }

    public List<Edge> getNavigationEdges() {
        return navigationEdges;
    }

    /**
     * Switching reuses the previous edges in reverse order, each turned round as a new edge so the
     * graph's own edges stay as they are, behind a start marker on the new start; otherwise the
     * path is recomputed.
     */
    public void preCalculatePath() {
        // Does nothing unless both vertices are set; otherwise it clears the step list before
        // either branch runs.
        if (this.nodeStart != null && this.nodeEnd != null) {
            Iterator<Edge> iterator;
            this.navigationSteps.clear();
            if (isSwitching() && getNavigationEdges().size() > 0 && getNavigationEdges() != null) {
                // Removes the previous start step, and reversing and flipping turns [A→B, B→C]
                // into [C→B, B→A], before a copy of C→B is prepended as the new start step.
                getNavigationEdges().remove(0);
                Collections.reverse(getNavigationEdges());
                for (int i = 0; i < getNavigationEdges().size(); i++) {
                    Edge edge = getNavigationEdges().get(i);
                    getNavigationEdges().set(i, new Edge(edge.getId(), edge.destination, edge.source, edge.distance));
                }
                getNavigationEdges().add(0, new Edge(getNavigationEdges().get(0)));
                iterator = getNavigationEdges().iterator();
                while (iterator.hasNext()) {
                    Edge navigationStep = iterator.next();
                    this.navigationSteps.add(navigationStep);
                }
                this.routeMap = getNavigationEdges();
            } else
                calcualtePath();


        }
    }

    /**
     * Sets routeNotFound when the shortest path comes back empty. A repaint is always posted, even
     * when the vertices or navigationUtils are missing.
     */
    public void calcualtePath() {
        routeNotFound = false;
        if (this.nodeStart != null && this.nodeEnd != null && this.navigationUtils != null) {
            System.out.println("Calculating");
            setNavigationEdges(this.navigationUtils.calculateShortestPath(this.nodeStart, this.nodeEnd));
            Iterator<Edge> iterator;

            float currentY;
            float currentX;

            this.navigationSteps.clear();
            if (getNavigationEdges().size() > 0) {
                currentX = Float.parseFloat(nodeStart.xNormalized);
                currentY = Float.parseFloat(nodeStart.yNormalized);
                // Orient each edge so that it starts where the previous one ended
                for (iterator = getNavigationEdges().iterator(); iterator.hasNext(); ) {
                    Edge navigationStep = iterator.next();
                    this.navigationSteps.add(navigationStep);

                    float sourceX = Float.parseFloat(navigationStep.getSource().getxNormalized());
                    float sourceY = Float.parseFloat(navigationStep.getSource().getyNormalized());
                    float destX = Float.parseFloat(navigationStep.getDestination().getxNormalized());
                    float destY = Float.parseFloat(navigationStep.getDestination().getyNormalized());

                    // Compares exactly with float equality. An edge that neither starts nor ends
                    // at the current point is left as it is, and the current point does not move.
                    if (!(currentX == sourceX && currentY == sourceY)) {
                        // Swaps the fields of the Edge objects returned by calculateShortestPath
                        // in place; the new current point is the pre-swap source, which is now the
                        // destination.
                        if (currentX == destX && currentY == destY) {
                            Vertex temp = navigationStep.getSource();
                            navigationStep.source = navigationStep.getDestination();
                            navigationStep.destination = temp;
                            currentX = sourceX;
                            currentY = sourceY;

                        }
                    } else {
                        currentX = destX;
                        currentY = destY;
                    }
                }
                if (getNavigationEdges() != null && getNavigationEdges().size() > 0) {
                    Edge firstEdge = getNavigationEdges().get(0);
                    // Puts a copy of the first edge at index 0 of both lists, so the route's first
                    // real edge becomes step 1.
                    Edge startLocation = new Edge(firstEdge);
                    getNavigationEdges().add(0, startLocation);
                    this.navigationSteps.add(0, startLocation);
                }

            } else {
                routeNotFound = true;
            }
            this.routeMap = getNavigationEdges();
        }

        // postInvalidate may be called from a non-UI thread, so the repaint request is queued for
        // the view's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RouteView.this.postInvalidate();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


    public void setNodeStart(Vertex nodeStart) {
        this.nodeStart = nodeStart;
    }

    public void setNodeEnd(Vertex nodeEnd) {
        this.nodeEnd = nodeEnd;
    }

    public Vertex getNodeStart() {
        return nodeStart;
    }

    public Vertex getNodeEnd() {
        return nodeEnd;
    }

    public void removeEndAnnotation() {
        nodeEnd = null;
        endNodePoints = null;
    }

    public void removeStartAnnotation() {
        nodeStart = null;
        startNodePoints = null;
    }

    /**
     * Returns null when the step list is empty or the position is past its end, and onDraw then
     * skips the location marker.
     */
    public Edge getCurrent() {
        return this.navigationSteps.size() > this.currentPosition ? this.navigationSteps.get(this.currentPosition) : null;
    }

    public void setCurrent(int current) {
        this.currentPosition = current;
    }

    PointF[] endNodePoints;
    PointF[] startNodePoints;
    Context context;

    public NavigationUtils getNavigationUtils() {
        return navigationUtils;
    }

    /**
     * setRouteMap(null, null) already nulls routeMap, so the later clear applies only to
     * navigationSteps; navigationEdges and currentPosition are left unchanged.
     */
    public void reset() {
        this.removeEndAnnotation();
        this.removeStartAnnotation();
        this.setRouteMap(null, null);
        this.invalidate();
        this.nodeEnd = null;
        this.nodeStart = null;
        if (routeMap != null)
            routeMap.clear();
        if (navigationSteps != null)
            navigationSteps.clear();
    }
}
