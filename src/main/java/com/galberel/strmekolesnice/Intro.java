/*
 * Reads one bundled UTF-8 HTML text, chosen by the "FILE" int extra, and shows it rendered through
 * Html.fromHtml in a TextView.
 */
package com.galberel.strmekolesnice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Intro extends Activity {
	protected static final String TAG = "Intro";
	Context context;
	Resources res;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        res = context.getResources();
        Intent myIntent = getIntent();
        setContentView(R.layout.intro);
        TextView introTV = (TextView) findViewById(R.id.intro_tv);
        String intro = "";
        // A missing extra falls back to INTRODUCTION. The default branch below covers INTRODUCTION
        // and any unknown value, so some text is always opened.
        int fileid = myIntent.getIntExtra("FILE", Contents.INTRODUCTION);
        InputStream is;
        switch (fileid) {
        case Contents.DESIGN:
            is = res.openRawResource(R.raw.zasnova);
            break;
        case Contents.USAGE:
        	is = res.openRawResource(R.raw.uporaba);
        	break;
        case Contents.REGULATIONS:
        	is = res.openRawResource(R.raw.uredba);
            break;
        case Contents.NATURE:
        	is = res.openRawResource(R.raw.narava);
        	break;
        case Contents.RULES:
        	is = res.openRawResource(R.raw.pravila);
            break;
        case Contents.EQUIPMENT:
        	is = res.openRawResource(R.raw.oprema);
        	break;
        case Contents.ADVISE:
        	is = res.openRawResource(R.raw.nasveti);
            break;
        default:
        	is = res.openRawResource(R.raw.uvod);
        	break;
        }
        // The text is read in chunks of up to 4000 characters and appended in order. read returns
        // -1 at the end, which ends the loop.
        char[] inputBuffer = new char[4000];
        try {
        	InputStreamReader isr = new InputStreamReader(is,"utf-8");
        	int charRead;
	    	
            while ((charRead = isr.read(inputBuffer))>0) {                
            	// 'convert' characters into a string  
            	String readstring = String.copyValueOf(inputBuffer, 0, charRead);
            	intro += readstring;
            }
            is.close();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }      	
        // The text is parsed as HTML, so markup in the raw files is rendered rather than shown
        // literally.
        introTV.setText(Html.fromHtml(intro));
    }
}
