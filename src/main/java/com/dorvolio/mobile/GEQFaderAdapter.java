/*
 * Binds graphic-EQ band faders into a RecyclerView. Each position maps through faderMap to a band
 * channel, whose label, colors and value come from Global for activeRack. Fader moves are written
 * straight back through engine.setParam, and focus changes track one highlighted fader in
 * activeFader. The setters for fine mode and rack rebind every row, while updateChannel rebinds
 * only rows showing a given channel.
 */
package com.dorvolio.mobile;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.util.ArrayList;

public class GEQFaderAdapter extends RecyclerView.Adapter {
	
	/**
	 * Channel of the focused fader, or -1 when none has had focus.
	 */
	public int activeFader = -1;

	public boolean fineMode;	
	public int bandsAvail = 31;
	public int bandsUsed = 0;
	public int activeRack;
	/**
	 * Number of faders that are focused, never allowed below 0.
	 */
	public int activeFaderCount = 0;
	
	private Global.FaderModes faderMode;
	private Global engine;
	private ArrayList<Integer> faderMap;
	
	public GEQFaderAdapter(Global myEngine, ArrayList<Integer> myFaderMap, Global.FaderModes myFaderMode) {
		this.faderMap = myFaderMap;
		this.engine = myEngine;
		this.faderMode = myFaderMode;
	}
	
	@Override
	public int getItemCount() {
		return faderMap.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ScaleLayout v = (ScaleLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.geqstrip, parent, false);
		// Needs the parent's layout width as a pixel size; each strip gets a sixteenth of it.
		v.targetWidth = parent.getLayoutParams().width / 16f;
		
		FaderViewHolder vh = new FaderViewHolder(v);		

		vh.stripFader.setFaderType(FaderControl.faderTypes.Div10);
		// Set once per holder, so recycled strips keep the same -150 to +150 range in steps of 5.
		vh.stripFader.setFaderMinMax(-150, +150, 5);
		vh.stripFader.setFaderListener(faderListener);
		vh.stripFader.setShowMeter(false);
		vh.stripFader.setFaderColor("GREEN");		
		
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		FaderViewHolder vh = (FaderViewHolder) holder;		
		// The mapped channel indexes GEQmap for both labels, so it must be within that array.
		int faderChannel = faderMap.get(position).intValue();
		
		// labels
		vh.stripFader.Channel = faderChannel;		
		vh.stripFader.setLabelTop(Global.GEQmap[faderChannel]);
		vh.stripFader.setLabelBottom(Global.GEQmap[faderChannel]);		
		vh.stripFader.setFaderRatio(fineMode ? 0.4f :  1f);

		// Backgrounds alternate in pairs: channels 0–1 are lo, 2–3 are hi, 4–5 are lo, and so on.
		if (faderChannel%4 < 2) {
			vh.stripFader.setBackgroundResource(R.drawable.fader_lo);			
		} else {
			vh.stripFader.setBackgroundResource(R.drawable.fader_hi);
		}
		
		// Label tint changes every six channels: 0–5 red, 6–11 orange, 12–17 yellow, 18–23 green
		// and 24 or more blue, all at alpha 0x60.
		if (faderChannel <= 5)
			vh.stripFader.setLabelColor(Color.argb(0x60, 0xFF, 0, 0));
		else if (faderChannel <= 11)
			vh.stripFader.setLabelColor(Color.argb(0x60, 0xFF, 0x80, 0));
		else if (faderChannel <= 17)
			vh.stripFader.setLabelColor(Color.argb(0x60, 0xFF, 0xFF, 0));
		else if (faderChannel <= 23)
			vh.stripFader.setLabelColor(Color.argb(0x60, 0, 0xFF, 0));
		else
			vh.stripFader.setLabelColor(Color.argb(0x60, 0, 0, 0xFF));
		
		// Both branches are needed because holders are recycled and may still carry another
		// strip's highlight.
		if (faderChannel == activeFader)
			vh.stripFader.setHilighted(true);
		else
			vh.stripFader.setHilighted(false);

		// set the value
		vh.stripFader.setValue(engine.getParam(FaderSpeak.GEQParam.GEQ_BAND, activeRack, faderChannel).intValue());
		// set the color
 		if (vh.stripFader.getFaderValue()==0)
 			vh.stripFader.setFaderColor("BLUE");
 		else
 			vh.stripFader.setFaderColor("ORANGE");							
	}
	
	/* 
	 * 
	 * Custom Adapter Methods
	 * 
	 */
    
    public void updateFaderView() {
    	notifyItemRangeChanged(0, getItemCount());	
    }
	
	public void setFineMode(boolean newMode) {		
		fineMode = newMode;
		updateFaderView();
	}
	
    public void setActiveRack(int newRack) {
    	activeRack = newRack;
    	updateFaderView();   	
    }
    
    /**
     * One channel may sit at several positions, and each matching row is rebound.
     */
    public void updateChannel(int channel) {
		for (int pos=0; pos<getItemCount(); pos++) {
			if (channel==faderMap.get(pos))
				notifyItemChanged(pos);
		};
	}
    
    /**
     * A chType other than Mix or Matrix leaves targetChannel at 0, so rows showing channel 0 are
     * rebound.
     */
    public void updateChannel(int channel, Global.channelType chType, int index) {
    	
    	int targetChannel = 0;
    	
    	if (chType==Global.channelType.Mix)
    		targetChannel = engine.sysStatus.getChOffsetMix()+index;
    	else if (chType==Global.channelType.Matrix)
    		targetChannel = engine.sysStatus.getChOffsetMatrix()+index;
    	
    	for (int pos=0; pos<getItemCount(); pos++) {
    		if (targetChannel==faderMap.get(pos))
    			notifyItemChanged(pos);
    	};
    }
    
    /* 
	 * 
	 * Fader Listener
	 * 
	 */

    FaderControl.FaderListener faderListener = new FaderControl.FaderListener() {
        @Override
        public void onFaderFocus(FaderControl v, boolean isFocused) {                                	
        	
        	if (isFocused) {
        		activeFaderCount++;        		
        	} else {
        		activeFaderCount--;
        	}
        	
        	if (activeFaderCount <= 0)
        		activeFaderCount = 0;
        	
            if (isFocused) {                
                // The rebind is only queued and runs after activeFader changes below, so the
                // previous fader is redrawn without its highlight.
                if (activeFader != -1)
                	updateChannel(activeFader);
                activeFader = v.Channel;
                v.setHilighted(true);            
            } else {
            	// On focus loss, the highlight stays only if this fader is still the active one.
            	if (activeFader != v.Channel) {
            		v.setHilighted(false);    
            	}
            };        	
        }
        
		@Override
		public void onFaderDoubleClick(FaderControl v) {
		}

		@Override
		public void onFaderScroll(FaderControl v, boolean scrollUp) {
		}

		@Override
		public void onFaderChange(FaderControl v) {
			// Every change is sent at once for the active rack and this fader's channel.
			engine.setParam(true, FaderSpeak.GEQParam.GEQ_BAND, activeRack, v.Channel, v.getFaderValue());						
		}    
    };	
	
	/*
	 * 
	 * Adapter holders
	 */
	
	public static class FaderViewHolder extends RecyclerView.ViewHolder  {
			
		public FaderControl stripFader;	
		
	    public FaderViewHolder(ScaleLayout v) {
	        super(v);	
	        this.stripFader = (FaderControl)v.findViewById(R.id.stripFader);	
	    }   
	    	    		 
	};
}
