/*
 * Draws a filled blob that starts as a circle of radius 40 and stretches downward as it is pulled,
 * with a bitmap scaled onto its upper part. The outline is six cubic Bézier segments through six
 * on-curve points in mData, and each segment uses two control points from mCtrl. pull turns a drag
 * distance into three offsets, calculatePoint rebuilds both arrays from them, and invalidate makes
 * onDraw redraw; initState restores the round shape.
 */
package com.melsaria.loan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melsaria.loan.MResource;
import com.melsaria.loan.utils.LogControler;

public class Bezier3 extends View {

    private Context mContext;
    private Paint mPaint;
    private float mCircleRadius = 40;
    /**
     * Control-point distance, as a fraction of the radius, that makes one cubic segment
     * approximate a quarter circle; 40 × 0.55191505 ≈ 22.08.
     */
    private static final float C = 0.55191505f;
    /**
     * Computed once from the initial radius and used only by initPoint; calculatePoint scales C by
     * the current, shrunken radius instead.
     */
    private float mDifference = mCircleRadius * C;
    /**
     * Six (x, y) points in path order: top, right, right stretch, bottom, left, left stretch.
     */
    private float[] mData = new float[12];
    /**
     * Twelve control points, two per segment; control points 2k and 2k+1 shape the segment that
     * ends at mData point k+1, and the last segment closes back to the top.
     */
    private float[] mCtrl = new float[24];
    private int mCenterX;
    private int mCenterY;
    private float mMoveY = 0;
    private float mDownY = 0;
    /**
     * How far the lower part has been pulled down, after pull has clamped it.
     */
    private float mBelowCircleY = 0;
    private float mBelowDifferentCircle = 0;
    private float mAboveDifferentCircle = 0;
    private Bitmap mBitmap;

    public Bezier3(Context context) {
        this(context, null);
    }

    public Bezier3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initPoint();
        mBitmap = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context, "drawable","loan_refresh5"));
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color","loan_head_refresh_view_back")));
        mPaint.setStrokeWidth(8);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    private void initPoint() {
        //上点
        mData[0] = 0;
        mData[1] = mCircleRadius;
        //右点
        mData[2] = mCircleRadius;
        mData[3] = 0;
        //右点(拉伸用)
        mData[4] = mCircleRadius;
        mData[5] = 0;
        //下点
        mData[6] = 0;
        mData[7] = -mCircleRadius;
        //左点
        mData[8] = -mCircleRadius;
        mData[9] = 0;
        //左点(拉伸用)
        mData[10] = -mCircleRadius;
        mData[11] = 0;

        //每段三次贝塞尔曲线的两个控制点
        mCtrl[0] = mData[0] + mDifference;
        mCtrl[1] = mData[1];

        mCtrl[2] = mData[2];
        mCtrl[3] = mData[3] + mDifference;

        // At rest the stretch segments are flat: both ends and both controls sit on the same point
        // (±40, 0), so they add nothing until the shape is pulled.
        mCtrl[4]  = mCircleRadius;
        mCtrl[5]  = 0;
        mCtrl[6]  = mCircleRadius;
        mCtrl[7]  = 0;

        mCtrl[8] = mData[2];
        mCtrl[9] = mData[3] - mDifference;

        mCtrl[10] = mData[6] + mDifference;
        mCtrl[11] = mData[7];

        mCtrl[12] = mData[6] - mDifference;
        mCtrl[13] = mData[7];

        mCtrl[14] = mData[8];
        mCtrl[15] = mData[9] - mDifference;

        mCtrl[16] =  -mCircleRadius;
        mCtrl[17] =  0;
        mCtrl[18] =  -mCircleRadius;
        mCtrl[19] =  0;

        mCtrl[20] = mData[8];
        mCtrl[21] = mData[9] + mDifference;

        mCtrl[22] = mData[0] - mDifference;
        mCtrl[23] = mData[1];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2;
        // The centre sits a third of the way down, leaving room below for the stretch.
        mCenterY = h / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After this, (0, 0) is the circle centre and y grows upward, which is why the bottom
        // points have negative y.
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(1, -1);
        Path path = new Path();
        path.moveTo(mData[0], mData[1]);
        path.cubicTo(mCtrl[0], mCtrl[1], mCtrl[2], mCtrl[3], mData[2], mData[3]);
        path.cubicTo(mCtrl[4], mCtrl[5], mCtrl[6],  mCtrl[7],  mData[4],  mData[5]);
        path.cubicTo(mCtrl[8], mCtrl[9],  mCtrl[10], mCtrl[11],  mData[6],  mData[7]);
        path.cubicTo(mCtrl[12], mCtrl[13], mCtrl[14], mCtrl[15], mData[8], mData[9]);
        path.cubicTo(mCtrl[16], mCtrl[17], mCtrl[18], mCtrl[19], mData[10], mData[11]);
        path.cubicTo(mCtrl[20], mCtrl[21], mCtrl[22], mCtrl[23], mData[0], mData[1]);
        canvas.drawPath(path, mPaint);
        // The bitmap is sized from the right point's x and the top point's y, so it shrinks as the
        // top pulls in: 80 × 80 at rest, 68 × 68 at a pull of 42.
        float dstWidth = mData[2] * 2;
        float dstHeight = mData[1] * 2;
        float scaleWidth = dstWidth / mBitmap.getWidth();
        float scaleHeight = dstHeight / mBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // A new scaled bitmap is made from the unscaled source on each draw.
        Bitmap scaleResult = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        // Offsetting by half the size centres the image on the origin.
        canvas.drawBitmap(scaleResult, -dstWidth/2, -dstHeight/2, mPaint);
    }
    private void calculatePoint() {
        //上点
        mData[1] = mCircleRadius - mAboveDifferentCircle;
        //右点
        mData[2] = mCircleRadius - mAboveDifferentCircle;
        //右点(拉伸用)
        mData[4] = mCircleRadius - mBelowDifferentCircle;
        // Example, pull 42: offsets 42, 14 and 6 give top y and right x of 34, right stretch point
        // (26, -56), bottom y -82, left point (-26, -56) and left stretch x -34.
        mData[5] = -(mBelowCircleY + mBelowDifferentCircle);
        //下点
        mData[7] = -mCircleRadius - mBelowCircleY;
        //左点
        mData[8] = -mCircleRadius + mBelowDifferentCircle;
        mData[9] = -(mBelowCircleY + mBelowDifferentCircle);
        //左点(拉伸用)
        mData[10] = -mCircleRadius + mAboveDifferentCircle;

        // The upper controls use C times the current right x (34 × C ≈ 18.8 at a pull of 42), so
        // the upper arcs stay round as they shrink.
        mCtrl[0] = mData[2] * C;
        mCtrl[1] = mData[1];

        mCtrl[2] = mData[2];
        mCtrl[3] = mData[2] * C;

        mCtrl[4] = mCircleRadius - mBelowDifferentCircle;
        mCtrl[5] = -mBelowDifferentCircle;
        mCtrl[6] = mCircleRadius - mBelowDifferentCircle;
        mCtrl[7] = - mBelowDifferentCircle * 2;

        // The lower arcs scale C by the right stretch x instead (26 at a pull of 42).
        mCtrl[8] = mData[4];
        mCtrl[9] =  mData[5] - mData[4] * C;

        mCtrl[10] = mData[4] * C;
        mCtrl[11] = mData[7];

        mCtrl[12] = -mData[4] * C;
        mCtrl[13] = mData[7];

        mCtrl[14] = mData[8];
        mCtrl[15] = mData[9] - mData[4] * C;

        mCtrl[16] =  -mCircleRadius + mBelowDifferentCircle;
        mCtrl[17] =  -mBelowDifferentCircle * 2;
        mCtrl[18] =  -mCircleRadius + mBelowDifferentCircle;
        mCtrl[19] =  -mBelowDifferentCircle;

        mCtrl[20] = - mData[2];
        mCtrl[21] = mData[2] * C;

        mCtrl[22] = -mData[2] * C;
        mCtrl[23] = mData[1];

    }
    public boolean pull(float moveY) {
        boolean fullyPulled = false;
        // Values below -1 become 0; values between -1 and 0 pass through unchanged.
        if(-1 > moveY) {
            moveY = 0;
        }
        LogControler.i("Bezier"+">>>>>>>>>>>", moveY + "");
        // Past 2.5 radii (100 at radius 40) the shape takes its full stretch and true is returned.
        if(moveY > mCircleRadius * 2.5f) {
            fullyPulled = true;
            moveY = mCircleRadius * 2.5f;
        }
        mBelowCircleY =  moveY;
        // The lower sides pull in by a third of the drag and the top by a seventh.
        mBelowDifferentCircle = (mBelowCircleY / 3);
        mAboveDifferentCircle = mBelowCircleY / 7;
        calculatePoint();
        invalidate();
        return fullyPulled;
    }

    /**
     * Clears all three offsets and rebuilds the rest shape from initPoint.
     */
    public void initState() {
        mBelowCircleY = 0;
        mBelowDifferentCircle = 0;
        mAboveDifferentCircle = 0;
        initPoint();
        invalidate();
    }

    /**
     * Marks every point and control point and joins them. It leaves mPaint grey with stroke width
     * 4, which changes the colour of later fills.
     */
    private void drawAuxiliaryLine(Canvas canvas) {
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(20);
        for(int dataIndex = 0; dataIndex < mData.length; dataIndex += 2) {
            canvas.drawPoint( mData[dataIndex],  mData[dataIndex + 1], mPaint);
        }
        for(int ctrlIndex = 0; ctrlIndex < mCtrl.length; ctrlIndex += 2) {
            canvas.drawPoint(mCtrl[ctrlIndex], mCtrl[ctrlIndex + 1], mPaint);
        }
        mPaint.setStrokeWidth(4);
        // Joins each on-curve point k to control points 2k-1 and 2k, the one before it and the one
        // after it.
        for(int dataIndex = 2, cIndex = 2; dataIndex < mData.length; dataIndex += 2 , cIndex += 4) {
            canvas.drawLine(mData[dataIndex], mData[dataIndex + 1], mCtrl[cIndex], mCtrl[cIndex + 1], mPaint);
            canvas.drawLine(mData[dataIndex], mData[dataIndex + 1], mCtrl[cIndex + 2], mCtrl[cIndex + 3], mPaint);
        }
        // The top point is handled apart because its controls are the last and first pairs.
        canvas.drawLine(mData[0], mData[1], mCtrl[0], mCtrl[1], mPaint);
        canvas.drawLine(mData[0], mData[1], mCtrl[22], mCtrl[23], mPaint);
    }
    private void drawCoordinateSystem(Canvas canvas) {
        // save and restore keep this translate and flip out of later drawing; the axes reach 2000
        // px each way from the centre.
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(1, -1);
        Paint fuzhuPaint = new Paint();
        fuzhuPaint.setColor(Color.RED);
        fuzhuPaint.setStrokeWidth(5);
        fuzhuPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, -2000, 0, 2000, fuzhuPaint);
        canvas.drawLine(-2000, 0, 2000, 0, fuzhuPaint);
        canvas.restore();
    }

}
