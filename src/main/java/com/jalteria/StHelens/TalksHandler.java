/*
 * Turns a SAX stream of a talk-list XML feed into a list of Download records plus the paging
 * counts. startDocument resets the list, startElement opens a new Download on each talk element
 * and clears the text buffer, characters appends text, and endElement trims that text and copies
 * it into the current Download or the paging fields by element name. Two fields carry state
 * between callbacks: inSeries, which keeps series titles from overwriting the talk title, and
 * downloadID, which limits size and location to the download entry whose id is 6.
 */
package com.jalteria.StHelens;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TalksHandler extends DefaultHandler{

	private String downloadID;
	private boolean inSeries;
	private Download download;
	private Integer tot;
	private Integer page;
	private Integer pageCnt;
	
	private ArrayList<Download> downloadList;
	private String currentChars;
	
	public TalksHandler(){
		
	}
	
	public ArrayList<Download> getData(){
		return downloadList;
	}
	
	public Integer getPage() {
		return page;
	}
	
	public Integer getPageCnt() {
		return pageCnt;
	}
	
	public Integer getTot() {
		return tot;
	}
	
	public void startDocument() throws SAXException{
		downloadList = new ArrayList<Download>();
		// The default means size and location are kept when a downloads element has no id
		// attribute; the value is not reset per talk, so it persists until another downloads id
		// replaces it.
		downloadID="6";
	}
	
	public void endDocument() throws SAXException{

	}
	
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException{
		if(localName.equals("talklist")){
			if(atts.getValue("total")!= null)
			{
				tot = Integer.valueOf(atts.getValue("total"));
			}
			else{
				tot = 0;
			}
		}else
		if(localName.equals("talk")){
			download = new Download();
			Log.v("download id",atts.getValue("id"));
			download.id = Integer.valueOf(atts.getValue("id"));
			inSeries=false;
		}else if(localName.equals("series")){
			inSeries=true;
		}else if(localName.equals("downloads")){
			if(atts.getValue("id")!=null){
				downloadID = atts.getValue("id");
			}
		}
		// Reset on every start tag so each element's text is collected from empty; endElement does
		// not clear it.
		currentChars = "";
	}
	
	public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException{
		currentChars = currentChars.trim();
		
		/**
		 * check if we are up at the talk level, add a new talk to our list
		 */
		if(localName.equals("talk")){
			downloadList.add(download);
		}
		/**
		 * Fill in title if not in a series
		 */
		else if(localName.equals("title"))
		{
			if(!inSeries){
				download.title=currentChars;
			}
		}
		
		else if(localName.equals("series")){
			inSeries=false;
		}
	
		else if(localName.equals("bible_ref")){
			download.bibleRef=currentChars;
		}
		else if(localName.equals("size")){
			/**
			 * This only get set when part of the downloads section and if id==6 meaning mp3
			 */
			if(downloadID.equals("6")){
				// An empty size element gives 0 rather than letting Integer.valueOf throw
				// NumberFormatException.
				if(currentChars.equals("")){
					download.expectedSize=0;
				}else{
					download.expectedSize = Integer.valueOf(currentChars);
				}
			}
		}
		else if(localName.equals("date"))
		{
			download.recordDate = currentChars;
		}
		else if(localName.equals("name"))
		{
			download.speaker = currentChars;
		}
		else if(localName.equals("location")){
			if(downloadID.equals("6")){
				download.mp3FileName=currentChars;
			}
		}
		else if(localName.equals("page")){
			page = Integer.valueOf(currentChars);
		}
		else if(localName.equals("pagecnt")){
			pageCnt = Integer.valueOf(currentChars);
		}
	} 
	
	public void characters(char ch[],int start, int length){
		String str = new String(ch, start, length);
		currentChars+=str;
	}

}
