/*
 * Stand-in for OSMBonusPack's Polyline (org.osmdroid.bonuspack.overlays): OSMBonusPack is not
 * served by any reachable registry at the version the code calls (5.x for osmdroid 4.x).
 * Built on osmdroid 4.3's Overlay.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through a list of points, drawn with the map's projection.
 */
public class Polyline extends Overlay {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Point mPoint = new Point();
    private List<GeoPoint> mPoints = new ArrayList<GeoPoint>();

    public Polyline(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Width in pixels.
     */
    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPoints(List<GeoPoint> points) {
        mPoints = new ArrayList<GeoPoint>(points);
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        if (shadow || mPoints.size() < 2) {
            return;
        }
        Projection pj = mapView.getProjection();
        mPath.rewind();
        for (int i = 0; i < mPoints.size(); i++) {
            pj.toPixels(mPoints.get(i), mPoint);
            if (i == 0) {
                mPath.moveTo(mPoint.x, mPoint.y);
            } else {
                mPath.lineTo(mPoint.x, mPoint.y);
            }
        }
        c.drawPath(mPath, mPaint);
    }
}
