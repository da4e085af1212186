/*
 * Shows a title-less dialog with one button per selectable rack, laid out four to a row. A tap
 * hands the button's rack number to the hosting ActivityGEQ and dismisses the dialog. The Global
 * instance comes in through newInstance and is kept in a static field, so newInstance must run
 * before the view is built; the highlighted button comes from an "activeRack" argument. A type 1
 * rack gets one button, and a type 2 rack gets an A button tagged with the rack and a B button
 * tagged rack+8. A local broadcast receiver is registered in onCreateView and removed in
 * onDestroyView, and it only logs permission messages.
 */
package com.dorvolio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogPickRack extends DialogFragment {
	/** Listens from onCreateView to onDestroyView. */
	private BroadcastReceiver receiver;

	/**
	 * Static, so it is shared by every instance; each newInstance call replaces it for any dialog
	 * already showing.
	 */
	private static Global engine;
	/**
	 * Rack to highlight, in the same numbering as the button tags, so a B half is rack+8. It stays
	 * 0 when no arguments are set, and rack 1 is then highlighted if it is listed.
	 */
	private int activeRack = 0;
	
    public static DialogPickRack newInstance(Global engineRef) {
        DialogPickRack d = new DialogPickRack();
        // newInstance sets no arguments, so activeRack keeps its default unless the caller also
        // calls setArguments.
        engine = engineRef;
        
        return d;
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle extras = getArguments();
        if (extras!=null) {
        	// Read once in onCreate, so changing the arguments later has no effect on an existing
        	// instance.
        	activeRack = extras.getInt("activeRack", 0);
        }        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The flag is added only when the superclass saved nothing, so real saved state is never
    	// overwritten.
    	if (outState.isEmpty()) {
    		outState.putBoolean("bugFix19917", true); // keep the saved state from being empty
    	}
    }
    
    /**
     * The label is set even when the button is hidden. INVISIBLE keeps the button's space in the
     * row. A null view is ignored, a view that is not a Button throws ClassCastException, and a
     * null isVisible throws on unboxing.
     */
    @SuppressWarnings("deprecation")
	public void setupButton(View b, Boolean isVisible, String label) {
    	
    	if (b != null) {
	    	((Button)b).setText(label);
	    	if (isVisible) {
	    		b.setVisibility(View.VISIBLE);
	    	} else {
	    		b.setVisibility(View.INVISIBLE);
	    	}
    	}
    }
        
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pickchannel, container, false);
        ((ScaleLayout)v.findViewById(R.id.scaledFrame)).setFixedScale(engine.scaleFactor);        
        // The tag holds an Integer rack number, 0–7 for single racks and A halves and 8–15 for B
        // halves; toString and parseInt turn it back into an int. A host activity that is not
        // ActivityGEQ throws ClassCastException.
        View.OnClickListener channelClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((ActivityGEQ)getActivity()).setRack(Integer.parseInt(v.getTag().toString()));
                getDialog().dismiss();
            }
        };
        
        v.findViewById(R.id.layoutPickTop2).setVisibility(View.GONE);
        ((TextView)v.findViewById(R.id.txtPickTitle)).setText("Select Rack");
        
        /* add button rows based on the configured racks */
        LinearLayout layoutPickList = (LinearLayout) v.findViewById(R.id.layoutPickList);

        // Inflated with a null root, so the row gets default layout params when it is added to the
        // list.
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.pickrow, null);
        layoutPickList.addView(l);
        
        int x;
        int row = 0;
        int bIdx = 0;

        // A pickrow is expected to hold at least eight Button children. Slots 0–3 start as
        // invisible placeholders so a short row keeps its width, and slots 4–7 are removed from
        // the layout.
        for(x=0; x<4; x++) {
        	l.getChildAt(x).setVisibility(View.INVISIBLE);
        	l.getChildAt(x).setPadding(10, 10, 10, 10);
        	((Button) l.getChildAt(x)).setText("Rack\nSource");
        }
        for(x=4; x<8; x++) {
        	l.getChildAt(x).setVisibility(View.GONE);        	
        }
    
        // bIdx is the next free slot (0–3) in the current row l; when it passes 3, a fresh row is
        // inflated and bIdx goes back to 0.
        for(int rack=0; rack<8; rack++) {
			// A type 1 rack fills one slot, labelled "Rack N" with its patch string.
			if (engine.rackData[rack].RackType==1) {
				Button b = (Button) l.getChildAt(bIdx);			
				b.setTag(rack);
				b.setPadding(10, 10, 10, 10);
				b.setVisibility(View.VISIBLE);
				b.setText(String.format("Rack %d\n%s", rack+1, engine.getRackPatchStr(rack)));
				b.setOnClickListener(channelClicker);
	        	if (rack == activeRack)
	        		b.setBackgroundResource(R.drawable.btn_green);
				bIdx++;
			}			
			// A type 2 rack fills two slots, A and B; the B half's patch string is read from index
			// rack+8.
			if (engine.rackData[rack].RackType==2) {
				Button b = (Button) l.getChildAt(bIdx);			
				b.setTag(rack);
				b.setPadding(10, 10, 10, 10);
				b.setVisibility(View.VISIBLE);
				b.setText(String.format("Rack %dA\n%s", rack+1, engine.getRackPatchStr(rack)));
				b.setOnClickListener(channelClicker);
	        	if (rack == activeRack)
	        		b.setBackgroundResource(R.drawable.btn_green);
				bIdx++;
				// Checked between A and B so the pair can split across rows. If bIdx is 3 before
				// A, A takes slot 3, bIdx becomes 4, a new row is added and B takes slot 0 there.
				if (bIdx>3) {
					l = (LinearLayout) inflater.inflate(R.layout.pickrow, null);
					layoutPickList.addView(l);
			        for(x=0; x<4; x++) {
			        	l.getChildAt(x).setVisibility(View.INVISIBLE);
			        	l.getChildAt(x).setPadding(10, 10, 10, 10);
			        	((Button) l.getChildAt(x)).setText("Rack\nSource");
			        }			        
			        for(x=4; x<8; x++) {
			        	l.getChildAt(x).setVisibility(View.GONE);        	
			        }
			        bIdx = 0;
			        row++;
				}
				Button b1 = (Button) l.getChildAt(bIdx);			
				// For example, rack index 2 gives a B button labelled "Rack 3B" with tag 10.
				b1.setTag(rack+8);
				b1.setPadding(10, 10, 10, 10);
				b1.setVisibility(View.VISIBLE);
				b1.setText(String.format("Rack %dB\n%s", rack+1, engine.getRackPatchStr(rack+8)));
				b1.setOnClickListener(channelClicker);
	        	if (rack+8 == activeRack)
	        		b1.setBackgroundResource(R.drawable.btn_green);
				bIdx++;
			}
			// Checked after every rack. Four type 1 racks fill slots 0–3, and the fourth starts a
			// new row. If that rack is the last one listed, the new row keeps only invisible
			// placeholders.
			if (bIdx>3) {
				l = (LinearLayout) inflater.inflate(R.layout.pickrow, null);
				layoutPickList.addView(l);
		        for(x=0; x<4; x++) {
		        	l.getChildAt(x).setVisibility(View.INVISIBLE);
		        	l.getChildAt(x).setPadding(10, 10, 10, 10);
		        	((Button) l.getChildAt(x)).setText("Rack\nSource");
		        }			        
		        for(x=4; x<8; x++) {
		        	l.getChildAt(x).setVisibility(View.GONE);        	
		        }
		        bIdx = 0;
		        row++;				
			}
		}

        /* register broadcast receiver */
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is treated as a msgType ordinal and falls back to 0, the first
                // constant, when absent; a value outside the enum throws
                // ArrayIndexOutOfBoundsException.
                Global.msgType msg = Global.msgType.values()[intent.getIntExtra("msgType", 0)];   

                switch (msg) {
                	case Permissions:
                		Log.d("PickMix","Got Perm Change");
                		break;
                	default:
                		break;                                    
                };
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvolio.mobile.DATA");        
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // app arrive here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        return v;
    }    

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; the fragment must still be attached, or
        // getActivity returns null.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
