/*
 * Draws a vertical 32-segment level meter as an Android View. Callers push a level with setMeter,
 * which stores it and asks for a redraw only when the value changed. onDraw then lights each
 * segment whose threshold in meterSteps the level reaches and dims the rest. onSizeChanged must
 * run before onDraw, because it creates meterBed and meter0 and derives dotHeight from the view
 * height; onDraw reuses the single meter0 rectangle and moves its top and bottom for every
 * segment. initControl, run by every constructor, builds all paints and sets the meter range to
 * 0..127.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BargraphControlv1 extends View 
{
	public int Channel;

    private RectF rectTrack;             // Dimensions of the track
    private RectF rectBody;              // Overall dimensions
    private RectF rectKnob;              // Dimensions of the knob
    private Rect rectText;               // Dimensions of text
    /**
     * Bands above and below the track; onSizeChanged keeps each 10 pixels clear of the track ends
     * and stretches them to the full view width.
     */
    private RectF rectLabelTop;
    private RectF rectLabelBottom;
    /**
     * Box for a value readout, sized in onSizeChanged from the height of the paintText glyphs and
     * placed reserveTop pixels down.
     */
    private RectF rectValue;
    
    /**
     * Fixed rounded backdrop at (5,45) to one third of the width, drawn under the segments on
     * every onDraw.
     */
    private RectF meterBed;
    /**
     * The one rectangle reused for all 32 segments: onSizeChanged sets its left and right edges
     * once, and onDraw overwrites top and bottom before drawing each segment.
     */
    private RectF meter0;
    private RectF meter1;
    private RectF meter2;
    private RectF meter3;
    private RectF meter4;
    private RectF meter5;
    
    private Paint paintValueBG;
    private Paint paintTrack;    
    private Paint paintText;
    private Paint paintBorder;
    private Paint paintLabelBG;
    private Paint paintFocusBG;
    private Paint paintTickMajor;
    private Paint paintTickMinor;
    private Paint paintTickHome;
    private Paint paintLabel;
    
    private Paint paintMeterBed;
    /**
     * Meter paints start at alpha 127, but onDraw sets alpha to 255 (lit) or 32 (dim) on every
     * segment before drawing, so the starting alpha never shows.
     */
    private Paint paintMeterG;
    private Paint paintMeterY;
    private Paint paintMeterR;
    
    private int firstPointer;
    private float pixelTop;
    private float pixelLength;
    private boolean isHilighted;
    /**
     * Vertical space kept above content; onSizeChanged uses reserveTop as the top edge of
     * rectValue.
     */
    private float reserveTop;
    private float reserveBottom;
    private boolean showMeter;
    /**
     * Pitch of one meter segment in pixels, recomputed in onSizeChanged from the view height so
     * that 32 segments fill it.
     */
    private float dotHeight;
    private String labelTop;
    private String labelBottom;
    
    /**
     * Meter range set in initControl to 0..127, matching the top threshold 127 in meterSteps;
     * setMeter does not clamp to it.
     */
    private float meterMin;
    private float meterMax;
    private float meterValue;
    
 	public enum faderTypes { Linear, Fader, OnOff, HA, Pan, Q, HoldTime44, HoldTime48, Decay44, Decay48, Ratio, ExpanderGain, CompanderGain, Knee, KneeWidth, Range, MS, Freq, GEQ, Div10, Div100, OutputDelay, 
 		HoldTime88, HoldTime96, Decay88, Decay96 };
    
    /**
     * Index-to-decibel table: index 0 holds -999, then values rise from -138 in steps of 3, then
     * steps of 1 from -95, 0.2 from -77.8, 0.1 from -39.9 and 0.05 from -19.95, ending at 10.0.
     */
    private float[] dbMap = {-999,
    		(float)-138.0,(float)-135.0,(float)-132.0,(float)-129.0,(float)-126.0,(float)-123.0,(float)-120.0,(float)-117.0,(float)-114.0,(float)-111.0,(float)-108.0,(float)-105.0,(float)-102.0,(float)-99.0,(float)-96.0,
	    	(float)-95.0,(float)-94.0,(float)-93.0,(float)-92.0,(float)-91.0,(float)-90.0,(float)-89.0,(float)-88.0,(float)-87.0,(float)-86.0,(float)-85.0,(float)-84.0,(float)-83.0,(float)-82.0,(float)-81.0,(float)-80.0,(float)-79.0,(float)-78.0,
	    	(float)-77.8,(float)-77.6,(float)-77.4,(float)-77.2,(float)-77.0,(float)-76.8,(float)-76.6,(float)-76.4,(float)-76.2,(float)-76.0,(float)-75.8,(float)-75.6,(float)-75.4,(float)-75.2,(float)-75.0,(float)-74.8,(float)-74.6,(float)-74.4,(float)-74.2,(float)-74.0,
	    	(float)-73.8,(float)-73.6,(float)-73.4,(float)-73.2,(float)-73.0,(float)-72.8,(float)-72.6,(float)-72.4,(float)-72.2,(float)-72.0,(float)-71.8,(float)-71.6,(float)-71.4,(float)-71.2,(float)-71.0,(float)-70.8,(float)-70.6,(float)-70.4,(float)-70.2,(float)-70.0,
	    	(float)-69.8,(float)-69.6,(float)-69.4,(float)-69.2,(float)-69.0,(float)-68.8,(float)-68.6,(float)-68.4,(float)-68.2,(float)-68.0,(float)-67.8,(float)-67.6,(float)-67.4,(float)-67.2,(float)-67.0,(float)-66.8,(float)-66.6,(float)-66.4,(float)-66.2,(float)-66.0,
	    	(float)-65.8,(float)-65.6,(float)-65.4,(float)-65.2,(float)-65.0,(float)-64.8,(float)-64.6,(float)-64.4,(float)-64.2,(float)-64.0,(float)-63.8,(float)-63.6,(float)-63.4,(float)-63.2,(float)-63.0,(float)-62.8,(float)-62.6,(float)-62.4,(float)-62.2,(float)-62.0,
	    	(float)-61.8,(float)-61.6,(float)-61.4,(float)-61.2,(float)-61.0,(float)-60.8,(float)-60.6,(float)-60.4,(float)-60.2,(float)-60.0,(float)-59.8,(float)-59.6,(float)-59.4,(float)-59.2,(float)-59.0,(float)-58.8,(float)-58.6,(float)-58.4,(float)-58.2,(float)-58.0,
	    	(float)-57.8,(float)-57.6,(float)-57.4,(float)-57.2,(float)-57.0,(float)-56.8,(float)-56.6,(float)-56.4,(float)-56.2,(float)-56.0,(float)-55.8,(float)-55.6,(float)-55.4,(float)-55.2,(float)-55.0,(float)-54.8,(float)-54.6,(float)-54.4,(float)-54.2,(float)-54.0,
	    	(float)-53.8,(float)-53.6,(float)-53.4,(float)-53.2,(float)-53.0,(float)-52.8,(float)-52.6,(float)-52.4,(float)-52.2,(float)-52.0,(float)-51.8,(float)-51.6,(float)-51.4,(float)-51.2,(float)-51.0,(float)-50.8,(float)-50.6,(float)-50.4,(float)-50.2,(float)-50.0,
	    	(float)-49.8,(float)-49.6,(float)-49.4,(float)-49.2,(float)-49.0,(float)-48.8,(float)-48.6,(float)-48.4,(float)-48.2,(float)-48.0,(float)-47.8,(float)-47.6,(float)-47.4,(float)-47.2,(float)-47.0,(float)-46.8,(float)-46.6,(float)-46.4,(float)-46.2,(float)-46.0,
	    	(float)-45.8,(float)-45.6,(float)-45.4,(float)-45.2,(float)-45.0,(float)-44.8,(float)-44.6,(float)-44.4,(float)-44.2,(float)-44.0,(float)-43.8,(float)-43.6,(float)-43.4,(float)-43.2,(float)-43.0,(float)-42.8,(float)-42.6,(float)-42.4,(float)-42.2,(float)-42.0,
	    	(float)-41.8,(float)-41.6,(float)-41.4,(float)-41.2,(float)-41.0,(float)-40.8,(float)-40.6,(float)-40.4,(float)-40.2,(float)-40.0,
	    	(float)-39.9,(float)-39.8,(float)-39.7,(float)-39.6,(float)-39.5,(float)-39.4,(float)-39.3,(float)-39.2,(float)-39.1,(float)-39.0,(float)-38.9,(float)-38.8,(float)-38.7,(float)-38.6,(float)-38.5,(float)-38.4,(float)-38.3,(float)-38.2,(float)-38.1,
        	(float)-38.0,(float)-37.9,(float)-37.8,(float)-37.7,(float)-37.6,(float)-37.5,(float)-37.4,(float)-37.3,(float)-37.2,(float)-37.1,(float)-37.0,(float)-36.9,(float)-36.8,(float)-36.7,(float)-36.6,(float)-36.5,(float)-36.4,(float)-36.3,(float)-36.2,(float)-36.1,
        	(float)-36.0,(float)-35.9,(float)-35.8,(float)-35.7,(float)-35.6,(float)-35.5,(float)-35.4,(float)-35.3,(float)-35.2,(float)-35.1,(float)-35.0,(float)-34.9,(float)-34.8,(float)-34.7,(float)-34.6,(float)-34.5,(float)-34.4,(float)-34.3,(float)-34.2,(float)-34.1,
        	(float)-34.0,(float)-33.9,(float)-33.8,(float)-33.7,(float)-33.6,(float)-33.5,(float)-33.4,(float)-33.3,(float)-33.2,(float)-33.1,(float)-33.0,(float)-32.9,(float)-32.8,(float)-32.7,(float)-32.6,(float)-32.5,(float)-32.4,(float)-32.3,(float)-32.2,(float)-32.1,
        	(float)-32.0,(float)-31.9,(float)-31.8,(float)-31.7,(float)-31.6,(float)-31.5,(float)-31.4,(float)-31.3,(float)-31.2,(float)-31.1,(float)-31.0,(float)-30.9,(float)-30.8,(float)-30.7,(float)-30.6,(float)-30.5,(float)-30.4,(float)-30.3,(float)-30.2,(float)-30.1,
        	(float)-30.0,(float)-29.9,(float)-29.8,(float)-29.7,(float)-29.6,(float)-29.5,(float)-29.4,(float)-29.3,(float)-29.2,(float)-29.1,(float)-29.0,(float)-28.9,(float)-28.8,(float)-28.7,(float)-28.6,(float)-28.5,(float)-28.4,(float)-28.3,(float)-28.2,(float)-28.1,
        	(float)-28.0,(float)-27.9,(float)-27.8,(float)-27.7,(float)-27.6,(float)-27.5,(float)-27.4,(float)-27.3,(float)-27.2,(float)-27.1,(float)-27.0,(float)-26.9,(float)-26.8,(float)-26.7,(float)-26.6,(float)-26.5,(float)-26.4,(float)-26.3,(float)-26.2,(float)-26.1,
        	(float)-26.0,(float)-25.9,(float)-25.8,(float)-25.7,(float)-25.6,(float)-25.5,(float)-25.4,(float)-25.3,(float)-25.2,(float)-25.1,(float)-25.0,(float)-24.9,(float)-24.8,(float)-24.7,(float)-24.6,(float)-24.5,(float)-24.4,(float)-24.3,(float)-24.2,(float)-24.1,
        	(float)-24.0,(float)-23.9,(float)-23.8,(float)-23.7,(float)-23.6,(float)-23.5,(float)-23.4,(float)-23.3,(float)-23.2,(float)-23.1,(float)-23.0,(float)-22.9,(float)-22.8,(float)-22.7,(float)-22.6,(float)-22.5,(float)-22.4,(float)-22.3,(float)-22.2,(float)-22.1,
        	(float)-22.0,(float)-21.9,(float)-21.8,(float)-21.7,(float)-21.6,(float)-21.5,(float)-21.4,(float)-21.3,(float)-21.2,(float)-21.1,(float)-21.0,(float)-20.9,(float)-20.8,(float)-20.7,(float)-20.6,(float)-20.5,(float)-20.4,(float)-20.3,(float)-20.2,(float)-20.1,
        	(float)-20.0,(float)-19.95,(float)-19.9,(float)-19.85,(float)-19.8,(float)-19.75,(float)-19.7,(float)-19.65,(float)-19.6,(float)-19.55,(float)-19.5,(float)-19.45,(float)-19.4,(float)-19.35,(float)-19.3,(float)-19.25,(float)-19.2,(float)-19.15,(float)-19.1,(float)-19.05,
        	(float)-19.0,(float)-18.95,(float)-18.9,(float)-18.85,(float)-18.8,(float)-18.75,(float)-18.7,(float)-18.65,(float)-18.6,(float)-18.55,(float)-18.5,(float)-18.45,(float)-18.4,(float)-18.35,(float)-18.3,(float)-18.25,(float)-18.2,(float)-18.15,(float)-18.1,(float)-18.05,
	        (float)-18.0,(float)-17.95,(float)-17.9,(float)-17.85,(float)-17.8,(float)-17.75,(float)-17.7,(float)-17.65,(float)-17.6,(float)-17.55,(float)-17.5,(float)-17.45,(float)-17.4,(float)-17.35,(float)-17.3,(float)-17.25,(float)-17.2,(float)-17.15,(float)-17.1,(float)-17.05,
	        (float)-17.0,(float)-16.95,(float)-16.9,(float)-16.85,(float)-16.8,(float)-16.75,(float)-16.7,(float)-16.65,(float)-16.6,(float)-16.55,(float)-16.5,(float)-16.45,(float)-16.4,(float)-16.35,(float)-16.3,(float)-16.25,(float)-16.2,(float)-16.15,(float)-16.1,(float)-16.05,
	        (float)-16.0,(float)-15.95,(float)-15.9,(float)-15.85,(float)-15.8,(float)-15.75,(float)-15.7,(float)-15.65,(float)-15.6,(float)-15.55,(float)-15.5,(float)-15.45,(float)-15.4,(float)-15.35,(float)-15.3,(float)-15.25,(float)-15.2,(float)-15.15,(float)-15.1,(float)-15.05,
	        (float)-15.0,(float)-14.95,(float)-14.9,(float)-14.85,(float)-14.8,(float)-14.75,(float)-14.7,(float)-14.65,(float)-14.6,(float)-14.55,(float)-14.5,(float)-14.45,(float)-14.4,(float)-14.35,(float)-14.3,(float)-14.25,(float)-14.2,(float)-14.15,(float)-14.1,(float)-14.05,
	        (float)-14.0,(float)-13.95,(float)-13.9,(float)-13.85,(float)-13.8,(float)-13.75,(float)-13.7,(float)-13.65,(float)-13.6,(float)-13.55,(float)-13.5,(float)-13.45,(float)-13.4,(float)-13.35,(float)-13.3,(float)-13.25,(float)-13.2,(float)-13.15,(float)-13.1,(float)-13.05,
	        (float)-13.0,(float)-12.95,(float)-12.9,(float)-12.85,(float)-12.8,(float)-12.75,(float)-12.7,(float)-12.65,(float)-12.6,(float)-12.55,(float)-12.5,(float)-12.45,(float)-12.4,(float)-12.35,(float)-12.3,(float)-12.25,(float)-12.2,(float)-12.15,(float)-12.1,(float)-12.05,
	        (float)-12.0,(float)-11.95,(float)-11.9,(float)-11.85,(float)-11.8,(float)-11.75,(float)-11.7,(float)-11.65,(float)-11.6,(float)-11.55,(float)-11.5,(float)-11.45,(float)-11.4,(float)-11.35,(float)-11.3,(float)-11.25,(float)-11.2,(float)-11.15,(float)-11.1,(float)-11.05,
	        (float)-11.0,(float)-10.95,(float)-10.9,(float)-10.85,(float)-10.8,(float)-10.75,(float)-10.7,(float)-10.65,(float)-10.6,(float)-10.55,(float)-10.5,(float)-10.45,(float)-10.4,(float)-10.35,(float)-10.3,(float)-10.25,(float)-10.2,(float)-10.15,(float)-10.1,(float)-10.05,
	        (float)-10.0,(float)-9.95,(float)-9.9,(float)-9.85,(float)-9.8,(float)-9.75,(float)-9.7,(float)-9.65,(float)-9.6,(float)-9.55,(float)-9.5,(float)-9.45,(float)-9.4,(float)-9.35,(float)-9.3,(float)-9.25,(float)-9.2,(float)-9.15,(float)-9.1,(float)-9.05,
	        (float)-9.0,(float)-8.95,(float)-8.9,(float)-8.85,(float)-8.8,(float)-8.75,(float)-8.7,(float)-8.65,(float)-8.6,(float)-8.55,(float)-8.5,(float)-8.45,(float)-8.4,(float)-8.35,(float)-8.3,(float)-8.25,(float)-8.2,(float)-8.15,(float)-8.1,(float)-8.05,
	        (float)-8.0,(float)-7.95,(float)-7.9,(float)-7.85,(float)-7.8,(float)-7.75,(float)-7.7,(float)-7.65,(float)-7.6,(float)-7.55,(float)-7.5,(float)-7.45,(float)-7.4,(float)-7.35,(float)-7.3,(float)-7.25,(float)-7.2,(float)-7.15,(float)-7.1,(float)-7.05,
	        (float)-7.0,(float)-6.95,(float)-6.9,(float)-6.85,(float)-6.8,(float)-6.75,(float)-6.7,(float)-6.65,(float)-6.6,(float)-6.55,(float)-6.5,(float)-6.45,(float)-6.4,(float)-6.35,(float)-6.3,(float)-6.25,(float)-6.2,(float)-6.15,(float)-6.1,(float)-6.05,
	        (float)-6.0,(float)-5.95,(float)-5.9,(float)-5.85,(float)-5.8,(float)-5.75,(float)-5.7,(float)-5.65,(float)-5.6,(float)-5.55,(float)-5.5,(float)-5.45,(float)-5.4,(float)-5.35,(float)-5.3,(float)-5.25,(float)-5.2,(float)-5.15,(float)-5.1,(float)-5.05,
	        (float)-5.0,(float)-4.95,(float)-4.9,(float)-4.85,(float)-4.8,(float)-4.75,(float)-4.7,(float)-4.65,(float)-4.6,(float)-4.55,(float)-4.5,(float)-4.45,(float)-4.4,(float)-4.35,(float)-4.3,(float)-4.25,(float)-4.2,(float)-4.15,(float)-4.1,(float)-4.05,
	        (float)-4.0,(float)-3.95,(float)-3.9,(float)-3.85,(float)-3.8,(float)-3.75,(float)-3.7,(float)-3.65,(float)-3.6,(float)-3.55,(float)-3.5,(float)-3.45,(float)-3.4,(float)-3.35,(float)-3.3,(float)-3.25,(float)-3.2,(float)-3.15,(float)-3.1,(float)-3.05,
	        (float)-3.0,(float)-2.95,(float)-2.9,(float)-2.85,(float)-2.8,(float)-2.75,(float)-2.7,(float)-2.65,(float)-2.6,(float)-2.55,(float)-2.5,(float)-2.45,(float)-2.4,(float)-2.35,(float)-2.3,(float)-2.25,(float)-2.2,(float)-2.15,(float)-2.1,(float)-2.05,
	        (float)-2.0,(float)-1.95,(float)-1.9,(float)-1.85,(float)-1.8,(float)-1.75,(float)-1.7,(float)-1.65,(float)-1.6,(float)-1.55,(float)-1.5,(float)-1.45,(float)-1.4,(float)-1.35,(float)-1.3,(float)-1.25,(float)-1.2,(float)-1.15,(float)-1.1,(float)-1.05,
	        (float)-1.0,(float)-0.95,(float)-0.9,(float)-0.85,(float)-0.8,(float)-0.75,(float)-0.7,(float)-0.65,(float)-0.6,(float)-0.55,(float)-0.5,(float)-0.45,(float)-0.4,(float)-0.35,(float)-0.3,(float)-0.25,(float)-0.2,(float)-0.15,(float)-0.1,(float)-0.05,
	        (float)0,
            (float)0.05,(float)0.10,(float)0.15,(float)0.20,(float)0.25,(float)0.30,(float)0.35,(float)0.40,(float)0.45,(float)0.50,(float)0.55,(float)0.60,(float)0.65,(float)0.70,(float)0.75,(float)0.80,(float)0.85,(float)0.90,(float)0.95,
            (float)1.0,(float)1.05,(float)1.1,(float)1.15,(float)1.2,(float)1.25,(float)1.3,(float)1.35,(float)1.4,(float)1.45,(float)1.5,(float)1.55,(float)1.6,(float)1.65,(float)1.7,(float)1.75,(float)1.8,(float)1.85,(float)1.9,(float)1.95,
            (float)2.0,(float)2.05,(float)2.1,(float)2.15,(float)2.2,(float)2.25,(float)2.3,(float)2.35,(float)2.4,(float)2.45,(float)2.5,(float)2.55,(float)2.6,(float)2.65,(float)2.7,(float)2.75,(float)2.8,(float)2.85,(float)2.9,(float)2.95,
            (float)3.0,(float)3.05,(float)3.1,(float)3.15,(float)3.2,(float)3.25,(float)3.3,(float)3.35,(float)3.4,(float)3.45,(float)3.5,(float)3.55,(float)3.6,(float)3.65,(float)3.7,(float)3.75,(float)3.8,(float)3.85,(float)3.9,(float)3.95,
            (float)4.0,(float)4.05,(float)4.1,(float)4.15,(float)4.2,(float)4.25,(float)4.3,(float)4.35,(float)4.4,(float)4.45,(float)4.5,(float)4.55,(float)4.6,(float)4.65,(float)4.7,(float)4.75,(float)4.8,(float)4.85,(float)4.9,(float)4.95,
            (float)5.0,(float)5.05,(float)5.1,(float)5.15,(float)5.2,(float)5.25,(float)5.3,(float)5.35,(float)5.4,(float)5.45,(float)5.5,(float)5.55,(float)5.6,(float)5.65,(float)5.7,(float)5.75,(float)5.8,(float)5.85,(float)5.9,(float)5.95,
            (float)6.0,(float)6.05,(float)6.1,(float)6.15,(float)6.2,(float)6.25,(float)6.3,(float)6.35,(float)6.4,(float)6.45,(float)6.5,(float)6.55,(float)6.6,(float)6.65,(float)6.7,(float)6.75,(float)6.8,(float)6.85,(float)6.9,(float)6.95,
            (float)7.0,(float)7.05,(float)7.1,(float)7.15,(float)7.2,(float)7.25,(float)7.3,(float)7.35,(float)7.4,(float)7.45,(float)7.5,(float)7.55,(float)7.6,(float)7.65,(float)7.7,(float)7.75,(float)7.8,(float)7.85,(float)7.9,(float)7.95,
            (float)8.0,(float)8.05,(float)8.1,(float)8.15,(float)8.2,(float)8.25,(float)8.3,(float)8.35,(float)8.4,(float)8.45,(float)8.5,(float)8.55,(float)8.6,(float)8.65,(float)8.7,(float)8.75,(float)8.8,(float)8.85,(float)8.9,(float)8.95,
            (float)9.0,(float)9.05,(float)9.1,(float)9.15,(float)9.2,(float)9.25,(float)9.3,(float)9.35,(float)9.4,(float)9.45,(float)9.5,(float)9.55,(float)9.6,(float)9.65,(float)9.7,(float)9.75,(float)9.8,(float)9.85,(float)9.9,(float)9.95,
            (float)10.0};
    
    
    /**
     * Thirty-one frequency labels in ascending order, from "20" up to "20k".
     */
    private String[] GEQmap = { "20","25","31.5","40","50","63","80","100","125","160","200","250","315","400","500","640",
    		"800","1k","1.25k","1.6k","2k","2.5k","3.15k","4k","5k","6.3k","8k","10k","12.5k","16k","20k"};
    
    private String faderColor = "";
    private int chStatus = 1;
    private faderTypes faderType = faderTypes.Linear;
    /**
     * Eleven entries falling from 1 to 0, the same count as floatLabels, which runs from "10" to
     * "oo"; floatMinor also holds eleven falling values.
     */
    private float[] floatMajor = { 1f, 0.8735f, 0.75f, 0.625f, 0.51f, 0.3925f, 0.275f, 0.1575f, 0.1f, 0.05f, 0.0f};
    private float[] floatMinor = { 0.93f, 0.843f, 0.813f, 0.783f, 0.718f, 0.688f, 0.658f, 0.57f, 0.4525f, 0.335f, 0.2175f};
    private String[] floatLabels = { "10", "5", "0", "5", "10", "20", "30", "40", "50", "60", "oo"};

    /**
     * Per-segment light thresholds, top segment first, on the same 0..127 scale as meterValue;
     * they strictly decrease, so a higher level lights a contiguous run from the bottom upward.
     */
    private int[] meterSteps = { 127,126,125, 123,122,121,120,119,117,115, 114,113,112,111,109,107,105,103,98,95, 90,87,82,79,74,71,66,63,57,51, 41,31 };
    /**
     * One label per segment, index-aligned with meterSteps; empty strings leave every other
     * segment unlabelled.
     */
    private String[] meterLabels = { "OVR","0","","-2","","-4","","-6","","-8","","-10","","-12","","-14","","-18","","-24","","-30","","-36","","-42","","-48","","-56","","-72" };
    
    /**
     * Every constructor calls initControl, so paints and meter defaults exist however the view is
     * inflated or created in code.
     */
    public BargraphControlv1(Context context)
    {
        super(context);        
        initControl();
    }

    public BargraphControlv1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initControl();
    } 

    public BargraphControlv1(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initControl();
    }
 

    /**
     * Builds every Paint used by drawing and sets the starting meter state; onDraw dereferences
     * these paints, so they must exist before the first draw.
     */
    private void initControl()
    {
        // Focusable in touch mode too, so the view can take focus from a tap and not only from key
        // navigation.
        setFocusable(true);
        setFocusableInTouchMode(true);
        paintText = new Paint();
        paintText.setARGB(255, 255, 255, 255);
        paintText.setTextSize(18f);
        paintText.setTextAlign(Align.CENTER);
        paintText.setAntiAlias(true);
        
        paintLabel = new Paint();
        paintLabel.setARGB(255, 127, 127, 127);
        paintLabel.setTextSize(10f);
        paintLabel.setTextAlign(Align.CENTER);
        paintLabel.setAntiAlias(true);
        
        paintBorder = new Paint();
        paintBorder.setARGB(255, 36, 36, 40);
        paintBorder.setStyle(Style.FILL);
        paintBorder.setAntiAlias(true);
        
        paintLabelBG = new Paint();
        paintLabelBG.setAntiAlias(true);
        
        paintValueBG = new Paint();
        paintValueBG.setARGB(128, 32, 32, 32);
        paintValueBG.setAntiAlias(true);
        
        paintFocusBG = new Paint();
        paintFocusBG.setARGB(128, 0, 127, 255);
        paintFocusBG.setStyle(Style.FILL);
        paintFocusBG.setAntiAlias(true);
        
        paintTickMajor = new Paint();
        paintTickMajor.setColor(Color.GRAY);
        paintTickMajor.setStrokeWidth(2f);

        paintTickMinor = new Paint();
        paintTickMinor.setColor(Color.DKGRAY);
        
        paintTickHome = new Paint();
        paintTickHome.setColor(Color.WHITE);
        paintTickHome.setStrokeWidth(2f);
        
        paintTrack = new Paint();
        paintTrack.setColor(Color.BLACK);
        paintTrack.setAntiAlias(true);
        
        paintMeterBed = new Paint();
        paintMeterBed.setARGB(255, 24, 24, 24);
        paintMeterBed.setAntiAlias(true);
        
        paintMeterG = new Paint();
        paintMeterG.setARGB(127,0,255,0);
        paintMeterG.setAntiAlias(true);
        
        paintMeterY = new Paint();
        paintMeterY.setARGB(127,255,200,0);
        paintMeterY.setAntiAlias(true);
        
        paintMeterR = new Paint();
        paintMeterR.setARGB(127,200,0,0);
        paintMeterR.setAntiAlias(true);
        
        firstPointer = -1;
        isHilighted = false;
        
        // Level starts at 0, below the lowest threshold of 31, so the first draw shows every
        // segment dim.
        meterMin = 0f;
        meterMax = 127f;
        meterValue = 0f;
        
        // Both reserves are 24 pixels; only reserveTop is read, by onSizeChanged for rectValue.
        reserveTop = 24f;
        reserveBottom = 24f;
    }
    
    /**
     * Stores the level and invalidates so onDraw repaints; the value is not clamped, so anything
     * at or above 127 lights all segments and anything below 31 lights none.
     */
    public void setMeter(float newValue)
    {
    	// Exact float comparison: pushing the same reading again skips the redraw entirely.
    	if (newValue != meterValue)
    	{
    		meterValue = newValue;
    		invalidate();
    	} else {
    		// Repeated values only produce a debug log line with the value.
    		Log.d("METER",String.format("Value %2f unchanged",newValue));
    	}
    }
    
    /**
     * Changes the fill colour of paintLabelBG and requests a redraw.
     */
    public void setLabelColor(int color)
    {
       	paintLabelBG.setColor(color);
       	invalidate();
    }
    
    /**
     * Stores the text and requests a redraw; setLabelBottom does the same for the bottom label.
     */
    public void setLabelTop(String label)
    {
    	labelTop = label;
    	invalidate();
    }
    
    public void setLabelBottom(String label)
    {
    	labelBottom = label;
    	invalidate();
    }

    /**
     * Width depends on the parent's width mode; the height always comes from the height spec's
     * size, except in UNSPECIFIED mode, where the default View measurement stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Width of five wide glyphs in the 10px label font, used as the preferred width when the
    	// parent gives only an upper bound.
    	float idealTextWidth = paintLabel.measureText("WWWWW");
    	
        int widthModeSpec = View.MeasureSpec.getMode(widthMeasureSpec);

        if (widthModeSpec == View.MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED: the default View measurement is kept unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (widthModeSpec == View.MeasureSpec.AT_MOST) {
            // super.onMeasure runs first so a measured size is set even before the override below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int ww = View.MeasureSpec.getSize(widthMeasureSpec);
            int hh = View.MeasureSpec.getSize(heightMeasureSpec);
            // Takes the smaller of the allowed width and the text width, so the meter never
            // exceeds the parent's limit but stays narrow when there is room.
            ww = (int)Math.min(ww, idealTextWidth);
            setMeasuredDimension(ww, hh);
        } else {
            // EXACTLY: width and height are taken straight from the specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int ww = View.MeasureSpec.getSize(widthMeasureSpec);
            int hh = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(ww, hh);
        }
    }
  
    /**
     * Rebuilds all geometry for the new size; onDraw depends on meter0, meterBed and dotHeight
     * created here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Track is 8 pixels wide and centred horizontally, extending 3 pixels beyond pixelTop and
        // pixelLength at each end.
        rectTrack = new RectF( ((float)w * 0.5f) - 4f, pixelTop-3f, ((float)w * 0.5f) + 4f, pixelLength + pixelTop + 3f);
        // w-1 and h-1 keep the body inside the last pixel row and column.
        rectBody = new RectF( 0,0,(float)(w-1),(float)(h-1));
        rectLabelTop = new RectF( 0,0,(float)(w-1),(float)(pixelTop-10f));
        rectLabelBottom = new RectF( 0,pixelTop + pixelLength + 10f,(float)(w-1),(float)(h-1));
        rectText = new Rect();
        // Measures a sample with tall letters and descenders so the box height covers both.
        paintText.getTextBounds("WWyyWW", 0, 6, rectText);
        // Inset 3 pixels on the left and 4 on the right; its height is the text height plus 3.
        rectValue = new RectF(3f, reserveTop, (float)w-4f, reserveTop + (float)rectText.height() + 3f);
        
        // Segments fill the right half of the view with a 5-pixel margin on the right; the top and
        // bottom set here are replaced in onDraw.
        meter0 = new RectF((float)w/2,10,w-5,135);
        meterBed = new RectF(5,45,(float)w/3,140);
        
        // Subtracts 10 to leave 5 pixels above and below: for h=330, dotHeight = 320/32 = 10, so
        // segment 31 spans 315..324, inside the view.
        dotHeight = (float)(h-10)/32f;
    }

    /**
     * Paints the backdrop, then all 32 segments top to bottom, each with its label to the left.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
   		// Backdrop first so segments and labels draw over it.
   		canvas.drawRoundRect(meterBed, 10, 10, paintMeterBed);
    	
    	// 32 segments from top: 2 red, 16 yellow, rest green; lit when the level reaches the segment's step
    	for (int i = 0; i < 32; i++)
    	{
    		// Segment i starts 5 + dotHeight*i down and fills 90% of the pitch, leaving a gap;
    		// with dotHeight 10, segment 2 spans 25..34.
    		meter0.top = 5 + (dotHeight * i);
    		meter0.bottom = meter0.top + dotHeight*0.9f;
    		
    		// Each branch sets alpha in both cases because the three paints are shared across
    		// segments and keep the last alpha set; a level of 104 lights indices 17 to 31, so the
    		// lit run reaches the lowest yellow segment while the red ones stay dim.
    		if (i < 2) {
    			if (meterValue >= meterSteps[i])
    				paintMeterR.setAlpha(255);
    			else
    				paintMeterR.setAlpha(32);
    			canvas.drawRoundRect(meter0, 5, 5, paintMeterR);
    		} else if (i < 18) {
    			if (meterValue >= meterSteps[i])
    				paintMeterY.setAlpha(255);
    			else
    				paintMeterY.setAlpha(32);
    			canvas.drawRoundRect(meter0, 5, 5, paintMeterY);
    		} else {
    			if (meterValue >= meterSteps[i])
    				paintMeterG.setAlpha(255);
    			else
    				paintMeterG.setAlpha(32);
    			canvas.drawRoundRect(meter0, 5, 5, paintMeterG);
    		}
			// paintLabel centres text, so labels are centred on x=10 with their baseline 2 pixels
			// above the segment's bottom edge.
			canvas.drawText(meterLabels[i], 10, meter0.bottom - 2 , paintLabel);
    	}
    }
}
