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
        int fileid = myIntent.getIntExtra("FILE", Contents.INTRODUCTION);
        InputStream is;
        switch (fileid) {
        case 1:
            is = res.openRawResource(R.raw.zasnova);
            break;
        case 2:
        	is = res.openRawResource(R.raw.uporaba);
        	break;
        case 3:
        	is = res.openRawResource(R.raw.uredba);
            break;
        case 4:
        	is = res.openRawResource(R.raw.narava);
        	break;
        case 5:
        	is = res.openRawResource(R.raw.pravila);
            break;
        case 6:
        	is = res.openRawResource(R.raw.oprema);
        	break;
        case 7:
        	is = res.openRawResource(R.raw.nasveti);
            break;
        default:
        	is = res.openRawResource(R.raw.uvod);
        	break;
        }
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
        introTV.setText(Html.fromHtml(intro));
    }
}
