/*
 * Shows one row of channel strips in a RecyclerView, one strip per channel number in faderMap, and
 * writes every touch back to the mixer state held in Global. The FaderModes value chosen at
 * construction selects two things: which listeners onCreateViewHolder attaches, and which branch
 * onBindViewHolder uses to fill a strip. ChannelSends strips show the sends from activeChannel to
 * each listed mix or matrix. FOH, SOF and MOF strips show each listed channel's own level, or its
 * send to activeBus. OutportAtt strips show output port attenuation. Callers change activeChannel,
 * activeBus or fineMode and then rebind through the update methods.
 */
package com.dorvolio.mobile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvolio.mobile.faderspeak.FaderSpeak;

import java.util.ArrayList;

/**
 * Each position maps to a channel number through faderMap, so getItemCount is that list's size and
 * the adapter holds no mixer values itself; every bind reads fresh values from engine.
 */
public class FaderAdapter extends RecyclerView.Adapter {

    /**
     * Source of all parameter reads and writes, the channel and output port tables and the shared
     * preferences that binding consults.
     */
    private Global engine;
    private Global.DisplayModes displayMode;
    private Global.FaderModes faderMode;
    /**
     * The caller's list is kept as given, not copied. A later change to it affects getItemCount
     * and binding, but it only shows after one of the notify-based update methods runs.
     */
    private ArrayList<Integer> faderMap;
    /**
     * Counts ChannelSends faders that currently hold focus. It rises on focus gain, falls on loss
     * and is clamped at zero in faderListener. Launcher strips do not touch it.
     */
    public int activeFaderCount = 0;
    /**
     * When true, faders and pan knobs are bound with a 0.4 ratio instead of 1.0. Set it through
     * setFineMode so visible strips are rebound.
     */
    public boolean fineMode;

    /**
     * In ChannelSends mode, the source channel whose sends are shown and written. Every send
     * parameter is read and set on this channel, indexed by the target bus's subChannel.
     */
    public int activeChannel;
    /** The mix (SOF) or matrix (MOF) whose sends the strips show. */
    public int activeBus;

    /**
     * displayMode is left null here. The first switchDisplayMode call therefore sets Normal,
     * because null does not equal Normal.
     */
    public FaderAdapter(Global myEngine, ArrayList<Integer> myFaderMap, Global.FaderModes myFaderMode) {
        super();
        faderMap = myFaderMap;
        engine = myEngine;
        faderMode = myFaderMode;
    }

    @Override
    public int getItemCount() {
        return faderMap.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each strip is sized to one eighth of the parent's layout width, so eight strips fill the
        // parent's width.
        ScaleLayout stripRoot = (ScaleLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.scaledchannelstrip, parent, false);
        stripRoot.targetWidth =  parent.getLayoutParams().width/8.0f;

        FaderViewHolder stripHolder = new FaderViewHolder(stripRoot);

        // ChannelSends wires the send listeners and ranges; the launcher's modes wire the strip
        // listeners. In ChannelSends the pan knob, Cue and Level start hidden, and onBindViewHolder
        // shows the pan knob only for pan strips.
        switch (faderMode) {
            // Send strips default to a 0 to 1023 level fader with no meter. onBindViewHolder may
            // later turn the fader into a pan fader for paired buses.
            case ChannelSends:
                stripHolder.stripFader.setFaderListener(faderListener);
                stripHolder.stripFader.setFaderMinMax(0.0f, 1023.0f, 1.0f);
                stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Fader);
                stripHolder.stripFader.setShowMeter(false);

                stripHolder.stripSelect.setOnClickListener(clickListener);
                stripHolder.stripCue.setOnClickListener(clickListener);
                stripHolder.stripOn.setOnClickListener(clickListener);
                stripHolder.stripUp.setOnClickListener(clickListener);
                stripHolder.stripDown.setOnClickListener(clickListener);

                // Up and Down also receive touch events through a RepeatListener that is handed
                // the same clickListener, so both paths end in clickListener.onClick.
                stripHolder.stripUp.setOnTouchListener(new RepeatListener(400, 100, clickListener));
                stripHolder.stripDown.setOnTouchListener(new RepeatListener(400, 100, clickListener));

                // The pan knob covers -63 to 63 in steps of 1, the same range the pan fader uses
                // when a strip shows pan.
                stripHolder.stripPan.setKnobMinMax(-63.0f, 63.0f, 1.0f);
                stripHolder.stripPan.setKnobType(KnobControlv2.knobTypes.Pan);
                stripHolder.stripPan.setKnobListener(knobListener);
                stripHolder.stripPan.setVisibility(View.GONE);

                stripHolder.stripCue.setVisibility(View.GONE);
                stripHolder.stripLevel.setVisibility(View.GONE);
                break;
            // Launcher strips route buttons to stripClickListener, which reads the channel from
            // each button's tag, and hide the controls they never use.
            case FOH:
            case SOF:
            case MOF:
            case OutportAtt:
                stripHolder.stripFader.setFaderListener(stripFaderListener);
                stripHolder.stripSelect.setOnClickListener(stripClickListener);
                stripHolder.stripCue.setOnClickListener(stripClickListener);
                stripHolder.stripOn.setOnClickListener(stripClickListener);
                stripHolder.stripUp.setVisibility(View.GONE);
                stripHolder.stripDown.setVisibility(View.GONE);
                stripHolder.stripPan.setVisibility(View.GONE);
                stripHolder.stripLevel.setVisibility(View.GONE);
                break;
            // Any other mode gets no listeners, so its strips show values but do not react.
            default:
                break;
        }

        return stripHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FaderViewHolder stripHolder = (FaderViewHolder) holder;
        // Fine mode scales fader and knob movement by this ratio; 1.0 is used otherwise.
        final float KNOBFINERATIO = 0.4f;

        // In ChannelSends this is a mix or matrix bus channel. In launcher modes it is the channel
        // itself. In OutportAtt it is the output port index.
        int faderChannel = faderMap.get(position);

        // Even positions get fader_lo and odd ones fader_hi, so neighbouring strips alternate.
        holder.itemView.setBackgroundResource( (position % 2 == 0) ? R.drawable.fader_lo : R.drawable.fader_hi);
        // Read on every bind, so a changed FaderDelay preference reaches strips the next time they
        // are rebound. The default is 150.
        stripHolder.stripFader.faderDelay = engine.prefs.getInt("FaderDelay", 150);

        switch (faderMode) {
            // The fader's Channel holds the bus channel, not activeChannel. Listeners use it to
            // look up that bus's subChannel when writing.
            case ChannelSends:
                stripHolder.stripFader.Channel = faderChannel;
                stripHolder.stripFader.setFaderColor("ORANGE");
                stripHolder.stripFader.setFaderRatio( (fineMode) ? KNOBFINERATIO : 1.0f);

                // The bus's subChannel is its mix number. It is the index for every send parameter
                // read or written on activeChannel here, for example CH_SENDTOMIX at
                // (activeChannel, subChannel).
                if (engine.getParam(FaderSpeak.ChParam.CH_TYPE, faderChannel) == Global.channelType.Mix.ordinal()) {

                    stripHolder.stripSelect.setText("Pre");
                    stripHolder.stripSelect.buttonParam = FaderSpeak.ChParam.CH_SENDTOMIXPRE;
                    stripHolder.stripSelect.paramIndex = engine.chData[faderChannel].subChannel;

                    // Pre is green when the send is taken pre-fader, otherwise gray. On shows "On"
                    // on orange or "Off" on gray.
                    if (engine.getParamBool(FaderSpeak.ChParam.CH_SENDTOMIXPRE, activeChannel,engine.chData[faderChannel].subChannel)) {
                        stripHolder.stripSelect.setBackgroundResource(R.drawable.btn_green);
                    } else {
                        stripHolder.stripSelect.setBackgroundResource(R.drawable.btn_gray);
                    }

                    stripHolder.stripOn.buttonParam = FaderSpeak.ChParam.CH_SENDTOMIXON;
                    stripHolder.stripOn.paramIndex = engine.chData[faderChannel].subChannel;

                    if (engine.getParamBool(FaderSpeak.ChParam.CH_SENDTOMIXON, activeChannel,engine.chData[faderChannel].subChannel)) {
                        stripHolder.stripOn.setText("On");
                        stripHolder.stripOn.setBackgroundResource(R.drawable.btn_orange);
                    } else {
                        stripHolder.stripOn.setText("Off");
                        stripHolder.stripOn.setBackgroundResource(R.drawable.btn_gray);
                    }

                    // show pan as fader ?
                    if ((engine.getParam(FaderSpeak.ChParam.CH_PAIR, faderChannel) > 0) && (engine.getParam(FaderSpeak.ChParam.CH_BUSTYPE, faderChannel) != 2) && (faderChannel % 2 == 0)) {
                        // pan strip for the paired bus
                        stripHolder.stripFader.setFaderMinMax(-63.0f, 63.0f, 1.0f);
                        // Reached for a paired mix that is not bus type 2, on its even-numbered
                        // channel only. For a pair on channels 40 and 41, strip 40 becomes a -63
                        // to 63 pan fader and strip 41 keeps its level fader.
                        stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Pan);
                        stripHolder.stripFader.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMIXPAN, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripFader.setLabelTop("PAN");
                        // The bottom label names the odd partner channel, faderChannel + 1, so the
                        // pan strip shows which pair it steers.
                        stripHolder.stripFader.setLabelBottom(engine.chData[faderChannel + 1].hardName);
                        stripHolder.stripFader.faderParam = FaderSpeak.ChParam.CH_SENDTOMIXPAN;

                        // A pan strip has no Pre or On of its own. Both buttons are removed, and
                        // the pan knob mirrors the same CH_SENDTOMIXPAN value.
                        stripHolder.stripSelect.setVisibility(View.GONE);
                        stripHolder.stripOn.setVisibility(View.GONE);

                        stripHolder.stripPan.Channel = faderChannel;
                        stripHolder.stripPan.knobParam = FaderSpeak.ChParam.CH_SENDTOMIXPAN;
                        stripHolder.stripPan.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMIXPAN, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripPan.setKnobRatio(  (!fineMode) ? 1.0f : KNOBFINERATIO);
                        stripHolder.stripPan.setVisibility(View.VISIBLE);
                        // Read from preferences on each bind, defaulting to true.
                        stripHolder.stripPan.twirlMode = engine.prefs.getBoolean("TwirlMode", true);

                    } else {
                        // Strip views are recycled, so this branch resets the range, type and
                        // visibilities that an earlier pan binding may have changed on the same
                        // holder.
                        stripHolder.stripFader.setFaderMinMax(0.0f, 1023.0f, 1.0f);
                        stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Fader);
                        stripHolder.stripFader.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMIX, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripFader.setLabelTop(engine.chData[faderChannel].chName);
                        stripHolder.stripFader.setLabelBottom(engine.chData[faderChannel].hardName);
                        stripHolder.stripFader.faderParam = FaderSpeak.ChParam.CH_SENDTOMIX;

                        stripHolder.stripSelect.setVisibility(View.VISIBLE);
                        stripHolder.stripOn.setVisibility(View.VISIBLE);


                        stripHolder.stripPan.setVisibility(View.GONE);
                    }

                    // Bus type 2 keeps the Select slot as empty space instead of a Pre button. The
                    // pan branch already excludes this type.
                    if (engine.getParam(FaderSpeak.ChParam.CH_BUSTYPE, faderChannel) == 2) {
                        stripHolder.stripSelect.setVisibility(View.INVISIBLE);
                    }


                } else if (engine.getParam(FaderSpeak.ChParam.CH_TYPE, faderChannel) == Global.channelType.Matrix.ordinal()) {

                    // Same layout as the mix branch, but indexed by the matrix number in
                    // subChannel and using the CH_SENDTOMATRIX parameters.
                    stripHolder.stripSelect.setText("Pre");
                    stripHolder.stripSelect.buttonParam = FaderSpeak.ChParam.CH_SENDTOMATRIXPRE;
                    stripHolder.stripSelect.paramIndex = engine.chData[faderChannel].subChannel;

                    if (engine.getParamBool(FaderSpeak.ChParam.CH_SENDTOMATRIXPRE, activeChannel, engine.chData[faderChannel].subChannel)) {
                        stripHolder.stripSelect.setBackgroundResource(R.drawable.btn_green);
                    } else {
                        stripHolder.stripSelect.setBackgroundResource(R.drawable.btn_gray);
                    }

                    stripHolder.stripOn.buttonParam = FaderSpeak.ChParam.CH_SENDTOMATRIXON;
                    stripHolder.stripOn.paramIndex = engine.chData[faderChannel].subChannel;

                    if (engine.getParamBool(FaderSpeak.ChParam.CH_SENDTOMATRIXON, activeChannel, engine.chData[faderChannel].subChannel)) {
                        stripHolder.stripOn.setText("On");
                        stripHolder.stripOn.setBackgroundResource(R.drawable.btn_orange);
                    } else {
                        stripHolder.stripOn.setText("Off");
                        stripHolder.stripOn.setBackgroundResource(R.drawable.btn_gray);
                    }

                    // show pan as fader ?
                    if ((engine.getParam(FaderSpeak.ChParam.CH_PAIR, faderChannel) > 0) && (faderChannel % 2 == 0)) {
                        // pan strip for the paired bus
                        stripHolder.stripFader.setFaderMinMax(-63.0f, 63.0f, 1.0f);
                        // Unlike mixes, the matrix pan test checks only pairing and an even
                        // channel, with no bus-type condition.
                        stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Pan);
                        stripHolder.stripFader.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMATRIXPAN, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripFader.setLabelTop("PAN");
                        stripHolder.stripFader.setLabelBottom(engine.chData[faderChannel + 1].hardName);
                        stripHolder.stripFader.faderParam = FaderSpeak.ChParam.CH_SENDTOMATRIXPAN;

                        stripHolder.stripSelect.setVisibility(View.GONE);
                        stripHolder.stripOn.setVisibility(View.GONE);

                        stripHolder.stripPan.Channel = faderChannel;
                        stripHolder.stripPan.knobParam = FaderSpeak.ChParam.CH_SENDTOMATRIXPAN;
                        stripHolder.stripPan.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMATRIXPAN, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripPan.setKnobRatio(  (!fineMode) ? 1.0f : KNOBFINERATIO);
                        stripHolder.stripPan.setVisibility(View.VISIBLE);
                        stripHolder.stripPan.twirlMode = engine.prefs.getBoolean("TwirlMode", true);
                    } else {
                        // This branch also resets visibilities and the fader range, because the
                        // holder may have shown a pan strip before.
                        stripHolder.stripFader.setLabelTop(engine.chData[faderChannel].chName);
                        stripHolder.stripFader.setLabelBottom(engine.chData[faderChannel].hardName);
                        stripHolder.stripFader.setFaderMinMax(0.0f, 1023.0f, 1.0f);
                        stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Fader);
                        stripHolder.stripFader.setValue(engine.getParam(FaderSpeak.ChParam.CH_SENDTOMATRIX, activeChannel, engine.chData[faderChannel].subChannel));
                        stripHolder.stripFader.faderParam = FaderSpeak.ChParam.CH_SENDTOMATRIX;

                        stripHolder.stripSelect.setVisibility(View.VISIBLE);
                        stripHolder.stripOn.setVisibility(View.VISIBLE);

                        stripHolder.stripPan.setVisibility(View.GONE);
                    }

                }

                // A channel of any other type gets only the Channel, colour and ratio set at the
                // top of this case.
                break;
            case FOH:
            case SOF:
            case MOF:
                // All three launcher modes share one binder. The mode decides which level and on
                // parameters it reads.
                bindChannelStrip(stripHolder, faderChannel);
                break;
            case OutportAtt:
                // Here faderChannel indexes OutPortData, and GEN_OUT_ATT is read with sub-index 0.
                stripHolder.stripFader.Channel = faderChannel;
                stripHolder.stripFader.setFaderColor("ORANGE");
                stripHolder.stripFader.setFaderRatio(fineMode ? KNOBFINERATIO : 1.0f);
                // Attenuation runs from -96 to 24 in steps of 1, shown with a Range-type fader.
                stripHolder.stripFader.setFaderMinMax(-96, 24, 1);
                stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Range);
                stripHolder.stripFader.setValue(engine.getParam(FaderSpeak.GenParam.GEN_OUT_ATT, faderChannel, 0));
                stripHolder.stripFader.setLabelTop(engine.OutPortData[faderChannel].hardname);
                // Ports are labelled from one: port index 0 shows "1".
                stripHolder.stripFader.setLabelBottom(Integer.toString(faderChannel + 1));
                stripHolder.stripSelect.setVisibility(View.GONE);
                stripHolder.stripCue.setVisibility(View.GONE);
                stripHolder.stripOn.setVisibility(View.GONE);
                stripHolder.stripFader.setShowMeter(false);
                break;
        }
    }

    /**
     * FOH: the channel's fader, on and cue; SOF / MOF: its send level and on to the active mix /
     * matrix. Select opens the channel screen.
     */
    private void bindChannelStrip(FaderViewHolder stripHolder, int faderChannel) {
        // FOH binds the channel's own fader and on with sub-index 0. SOF and MOF bind the send to
        // activeBus and use it as the index, the same index stripFaderListener writes with.
        FaderSpeak.ChParam level = FaderSpeak.ChParam.CH_FADER, on = FaderSpeak.ChParam.CH_ON;
        int index = 0;
        if (faderMode == Global.FaderModes.SOF) {
            level = FaderSpeak.ChParam.CH_SENDTOMIX;
            on = FaderSpeak.ChParam.CH_SENDTOMIXON;
            index = activeBus;
        } else if (faderMode == Global.FaderModes.MOF) {
            level = FaderSpeak.ChParam.CH_SENDTOMATRIX;
            on = FaderSpeak.ChParam.CH_SENDTOMATRIXON;
            index = activeBus;
        }
        stripHolder.stripFader.Channel = faderChannel;
        stripHolder.stripFader.faderParam = level;
        // Blue marks the channel's own fader (FOH); green marks send levels (SOF, MOF).
        stripHolder.stripFader.setFaderColor(faderMode == Global.FaderModes.FOH ? "BLUE" : "GREEN");
        stripHolder.stripFader.setFaderRatio(fineMode ? 0.4f : 1.0f);
        stripHolder.stripFader.setFaderMinMax(0.0f, 1023.0f, 1.0f);
        stripHolder.stripFader.setFaderType(FaderControl.faderTypes.Fader);
        stripHolder.stripFader.setValue(engine.getParam(level, faderChannel, index));
        stripHolder.stripFader.setLabelTop(engine.chData[faderChannel].chName);
        stripHolder.stripFader.setLabelBottom(engine.chData[faderChannel].hardName);
        // As on the channel screen, the channel fader and On need the main mix right.
        int mainMix = faderMode != Global.FaderModes.FOH || engine.activeUser.getAccessMainMix() ? View.VISIBLE : View.INVISIBLE;
        stripHolder.stripFader.setVisibility(mainMix);
        // Called after Channel is set above, because bindMeter reads the channel from the fader.
        bindMeter(stripHolder);

        stripHolder.stripSelect.setText("Sel");
        stripHolder.stripSelect.setTag(faderChannel);
        // CH_NONE marks Select for stripClickListener, which opens ActivityChannelMain for the
        // channel instead of toggling a parameter.
        stripHolder.stripSelect.buttonParam = FaderSpeak.ChParam.CH_NONE;
        stripHolder.stripSelect.setVisibility(View.VISIBLE);

        stripHolder.stripCue.setText("Cue");
        stripHolder.stripCue.setTag(faderChannel);
        stripHolder.stripCue.buttonParam = FaderSpeak.ChParam.CH_CUE;
        // Cue is always read and toggled with sub-index 0. It is visible only in FOH, and only
        // while the CueButtons preference, default true, is on.
        stripHolder.stripCue.paramIndex = 0;
        stripHolder.stripCue.setBackgroundResource(engine.getParamBool(FaderSpeak.ChParam.CH_CUE, faderChannel) ? R.drawable.btn_orange : R.drawable.btn_gray);
        stripHolder.stripCue.setVisibility(engine.prefs.getBoolean("CueButtons", true) && faderMode == Global.FaderModes.FOH ? View.VISIBLE : View.GONE);

        stripHolder.stripOn.setTag(faderChannel);
        stripHolder.stripOn.buttonParam = on;
        // On toggles with the same index used for reading. For example, in SOF with activeBus 2 it
        // flips CH_SENDTOMIXON at (channel, 2).
        stripHolder.stripOn.paramIndex = index;
        stripHolder.stripOn.setVisibility(mainMix);
        boolean groupMute = false;
        // The channel counts as group-muted if any group whose mute master is active has this
        // channel assigned through CH_MUTEGROUP.
        for (int group = 0; group < engine.muteMaster.length; group++) {
            if (engine.muteMaster[group] && engine.getParamBool(FaderSpeak.ChParam.CH_MUTEGROUP, faderChannel, group)) groupMute = true;
        }
        // Off takes precedence. A group-mute shows "M-G" on red only in FOH, so an on channel in a
        // muted group still reads "On" in SOF and MOF.
        if (!engine.getParamBool(on, faderChannel, index)) {
            stripHolder.stripOn.setText("Off");
            stripHolder.stripOn.setBackgroundResource(R.drawable.btn_dark);
        } else if (groupMute && faderMode == Global.FaderModes.FOH) {
            stripHolder.stripOn.setText("M-G");
            stripHolder.stripOn.setBackgroundResource(R.drawable.btn_red);
        } else {
            stripHolder.stripOn.setText("On");
            stripHolder.stripOn.setBackgroundResource(R.drawable.btn_orange);
        }
    }

    /**
     * A launcher strip's meter, shown while UseMeters is on: CH_METERPRE of an input or ST IN,
     * CH_METERPOST of a bus.
     */
    public void bindMeter(FaderViewHolder stripHolder) {
        // Uses the Channel already on the fader, so it must be called after that field is bound.
        int channel = stripHolder.stripFader.Channel;
        Global.channelType type = engine.getType(channel);
        stripHolder.stripFader.setShowMeter(engine.prefs.getBoolean("UseMeters", true));
        // Inputs and ST IN channels show their pre-fader meter; every other type shows its post
        // meter.
        stripHolder.stripFader.setMeter(engine.getParam(type == Global.channelType.Input || type == Global.channelType.STIN
                ? FaderSpeak.ChParam.CH_METERPRE : FaderSpeak.ChParam.CH_METERPOST, channel));
    }

    /** Moves of a launcher strip: the bound level of that strip's channel, or the port's attenuation. */
    FaderControl.FaderListener stripFaderListener = new FaderControl.FaderListener() {
        @Override
        public void onFaderFocus(FaderControl fader, boolean gotFocus) {
            fader.setHilighted(gotFocus);
        }

        @Override
        public void onFaderChange(FaderControl fader) {
            // Output port attenuation is written with sub-index 0 on the port held in the fader's
            // Channel.
            if (faderMode == Global.FaderModes.OutportAtt) {
                engine.setParam(true, FaderSpeak.GenParam.GEN_OUT_ATT, fader.Channel, 0, fader.getFaderValue());
            } else {
                // The index must match the one bindChannelStrip read with: 0 in FOH, activeBus in
                // SOF and MOF.
                engine.setParam(true, fader.faderParam, fader.Channel, faderMode == Global.FaderModes.FOH ? 0 : activeBus, fader.getFaderValue());
            }
        }

        @Override
        public void onFaderScroll(FaderControl fader, boolean scrollUp) {
        }

        @Override
        public void onFaderDoubleClick(FaderControl fader) {
        }
    };

    /** Buttons of a launcher strip act on the strip's channel (its tag); Select opens its channel screen. */
    View.OnClickListener stripClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MagicButton b = (MagicButton) v;
            // The tag is the Integer set by bindChannelStrip. The buttons themselves carry the
            // parameter and index to toggle.
            int channel = (Integer) v.getTag();
            // Select opens the channel screen on its first tab, passing the channel number as the
            // "Channel" extra.
            if (b.buttonParam == FaderSpeak.ChParam.CH_NONE) {
                Intent i = new Intent(v.getContext(), ActivityChannelMain.class);
                i.putExtra("Channel", channel);
                i.putExtra("Tab", 0);
                v.getContext().startActivity(i);
            } else {
                // Cue and On toggle by reading the current boolean and writing its inverse with
                // the button's stored index.
                engine.setParam(true, b.buttonParam, channel, b.paramIndex, !engine.getParamBool(b.buttonParam, channel, b.paramIndex));
            }
        }
    };

    /**
     * Holds the controls found in the scaledchannelstrip layout, so binding sets them without
     * repeated findViewById lookups.
     */
    public static class FaderViewHolder extends RecyclerView.ViewHolder {
        public MagicButton stripSelect;
        public MagicButton stripCue;
        public MagicButton stripUp;
        public MagicButton stripDown;
        public MagicButton stripOn;
        public KnobControlv2 stripPan;
        public KnobControlv2 stripLevel;
        public FaderControl stripFader;
        public LinearLayout strip;


        public FaderViewHolder(ScaleLayout v) {
            super(v);

            strip = (LinearLayout) v.findViewById(R.id.channelStrip);
            stripSelect = (MagicButton) v.findViewById(R.id.stripSelect);
            stripCue = (MagicButton) v.findViewById(R.id.stripCue);
            stripUp = (MagicButton) v.findViewById(R.id.stripUp);
            stripDown = (MagicButton) v.findViewById(R.id.stripDown);
            stripOn = (MagicButton) v.findViewById(R.id.stripOn);
            stripPan = (KnobControlv2) v.findViewById(R.id.stripPan);
            stripLevel = (KnobControlv2) v.findViewById(R.id.stripLevel);
            stripFader = (FaderControl) v.findViewById(R.id.stripFader);

        }
    }


    /**
     * Rebinds every position, so any change to activeChannel, activeBus, fineMode or the channel
     * data shows on all strips.
     */
    public void updateFaderView() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public void switchDisplayMode() {
        // Flips between Normal and FaderOnly and rebinds all strips.
        if (displayMode == Global.DisplayModes.Normal) {
            displayMode = Global.DisplayModes.FaderOnly;
        } else {
            displayMode = Global.DisplayModes.Normal;
        }
        updateFaderView();
    }

    /**
     * Store the new value first, then rebind, because binding reads the field.
     */
    public void setFineMode(boolean newMode) {
        fineMode = newMode;
        updateFaderView();
    }

    /**
     * Every ChannelSends value and write goes through activeChannel, so all strips are rebound
     * after the change.
     */
    public void setActiveChannel(int newChannel) {
        activeChannel = newChannel;
        updateFaderView();
    }

    public void updateChannel(int channel) {
        // Refreshes every position mapped to the channel, so a channel listed more than once
        // updates at each place.
        for (int i = 0; i < getItemCount(); i++) {
            if (channel == faderMap.get(i)) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateChannel(int channel, Global.channelType chType, int subChannel) {
        int lookFor = 0;

        // Only send changes of the displayed source channel matter here. The bus channel is found
        // from the bus type's offset plus subChannel.
        if (activeChannel == channel) {
            if (chType == Global.channelType.Mix) {
                // For example, if getChOffsetMix() returns 64 and subChannel is 3, the strip
                // mapped to channel 67 is refreshed.
                lookFor = engine.sysStatus.getChOffsetMix() + subChannel;
            } else if (chType == Global.channelType.Matrix) {
                lookFor = engine.sysStatus.getChOffsetMatrix() + subChannel;
            }

            for (int i = 0; i < getItemCount(); i++) {
                if (lookFor == faderMap.get(i)) {
                    notifyItemChanged(i);
                }
            }

        }
    }

    /**
     * Used by ChannelSends faders. It highlights the focused fader and writes send levels or pans
     * from activeChannel to the fader's bus.
     */
    FaderControl.FaderListener faderListener = new FaderControl.FaderListener() {

        @Override
        public void onFaderFocus(FaderControl fader, boolean gotFocus) {
            if (gotFocus) {
                activeFaderCount++;
            } else {
                activeFaderCount--;
            }

            fader.setHilighted(gotFocus);

            // Keeps the count from going negative if focus-loss events outnumber focus-gain
            // events.
            if (activeFaderCount <= 0) {
                activeFaderCount = 0;
            }

        }

        @Override
        public void onFaderChange(FaderControl fader) {
            // Only the four send parameters are written, on activeChannel with the bus's
            // subChannel as index. Any other faderParam is ignored.
            switch(fader.faderParam) {
                case CH_SENDTOMIX:
                case CH_SENDTOMIXPAN:
                case CH_SENDTOMATRIX:
                case CH_SENDTOMATRIXPAN:
                    engine.setParam(true, fader.faderParam, activeChannel, engine.chData[fader.Channel].subChannel, fader.getFaderValue());
                    break;
            }

        }

        @Override
        public void onFaderScroll(FaderControl fader, boolean scrollUp) {
        }

        @Override
        public void onFaderDoubleClick(FaderControl fader) {
        }
    };

    KnobControlv2.KnobListener knobListener = new KnobControlv2.KnobListener() {
        @Override
        public void onKnobFocus(KnobControlv2 knob) {

        }

        @Override
        public void onKnobChange(KnobControlv2 knob) {
            // The bus type of the knob's channel decides the parameter: mix pan or matrix pan,
            // both written on activeChannel at the bus's subChannel.
            if (engine.getParam(FaderSpeak.ChParam.CH_TYPE, knob.Channel) == Global.channelType.Mix.ordinal()) {
                engine.setParam(true, FaderSpeak.ChParam.CH_SENDTOMIXPAN, activeChannel, engine.chData[knob.Channel].subChannel, knob.getKnobValue());
            } else if (engine.getParam(FaderSpeak.ChParam.CH_TYPE, knob.Channel) == Global.channelType.Matrix.ordinal()) {
                engine.setParam(true, FaderSpeak.ChParam.CH_SENDTOMATRIXPAN, activeChannel, engine.chData[knob.Channel].subChannel, knob.getKnobValue());
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used by ChannelSends buttons. Every toggle reads the current boolean on
            // activeChannel and writes its inverse.
            if (v instanceof MagicButton) {
                switch (((MagicButton) v).buttonParam) {
                    case CH_SENDTOMIXON:
                    case CH_SENDTOMIXPRE:
                    case CH_SENDTOMATRIXON:
                    case CH_SENDTOMATRIXPRE:
                        // Send On and Pre are indexed by the bus number that onBindViewHolder
                        // stored in paramIndex.
                        engine.setParam(true, ((MagicButton)v).buttonParam, activeChannel, ((MagicButton)v).paramIndex, !engine.getParamBool(((MagicButton)v).buttonParam, activeChannel, ((MagicButton)v).paramIndex));
                        break;
                    default:
                        // Mute groups are indexed too, with paramIndex naming the group.
                        if (((MagicButton)v).buttonParam == FaderSpeak.ChParam.CH_MUTEGROUP) {
                            engine.setParam(true, ((MagicButton)v).buttonParam, activeChannel, ((MagicButton)v).paramIndex, !engine.getParamBool(((MagicButton)v).buttonParam, activeChannel,((MagicButton)v).paramIndex));
                        } else {
                            // Buttons with CH_NONE do nothing here. Other parameters toggle on
                            // activeChannel through the form that takes no index.
                            if (((MagicButton)v).buttonParam != FaderSpeak.ChParam.CH_NONE) {
                                engine.setParam(true, ((MagicButton)v).buttonParam, activeChannel, !engine.getParamBool(((MagicButton)v).buttonParam,activeChannel));
                            }
                        }
                        break;
                }
            }
        }
    };



}
