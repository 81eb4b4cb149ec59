package com.jalnerio.frederic.flightrecorderproject.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidCsvSynthesisReader;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvSynthesisWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Creates the "aircraft_recorder" folder under external storage if missing; returns false only
     * when mkdir fails, and mkdir does not create missing parents.
     */
    public static boolean setDedicatedPath() {
    	boolean bOk = true;
    	
    	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String targetPath = rootPath + File.separator + "aircraft_recorder";
    	
    	File dir = new File(targetPath);
        if ( ! dir.isDirectory() ) {
            bOk = dir.mkdir();
        }
        
        return bOk;
	}

    public static boolean isDirectoryCreated() {
    	
    	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String targetPath = rootPath + File.separator + "aircraft_recorder";
    	
    	File dir = new File(targetPath);
    	
    	return dir.isDirectory();
	}

    /**
     * Falls back to the data directory only if the external path is null; every file lookup in
     * this class goes through this folder.
     */
    public static String getDedicatedPath() {
    	
    	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	
    	if ( rootPath == null ) {
    		rootPath = Environment.getDataDirectory().getAbsolutePath();
    	}

    	String dedicatedPath = rootPath + File.separator + "aircraft_recorder";
    	
    	return dedicatedPath;
	}
    
    /**
     * Counts recorded travel files, skipping their ".synthesis" companions so each flight counts
     * once.
     */
    public static int getNumberOfFiles() {
    	int nbFiles = 0;
    	
    	File directory = new File( getDedicatedPath() );
    	
    	// listFiles returns null if the folder does not exist: no flight then.
    	File[] files = directory.listFiles();
    	
    	// protection
    	if ( files == null ) return nbFiles;
    	
    	for (File f : files ) {
    		
    		String filename = f.getName();
    		
    		if ( filename.startsWith("flight_recorder_travel_") ) {
    			if ( ! filename.contains("synthesis") ) {
        			nbFiles++;    				
    			}
    		}
    	}
    	
    	
    	return nbFiles;
	}
    //-----------------------------------------------------
    // build the next string suitable for igc file naming
    //-----------------------------------------------------
    public static String getNextFlightNumberInDay(String _dateAsString) {
    	int nbFiles = 0;
    	
    	File directory = new File( getDedicatedPath() );
    	
    	File[] files = directory.listFiles();
    	
    	// protection: no folder yet holds no IGC file
    	if ( files == null ) files = new File[0];
    	
    	for (File f : files ) {
    		
    		String filename = f.getName();
    		
    		if ( filename.endsWith(".IGC") ) {
    			if ( filename.contains(_dateAsString) ) {
    				nbFiles++;    				
    			}
    		}
    	}
    	nbFiles++;
    	
    	String result;
    	
    	if ( nbFiles < 10 ) {
    		result = "0"+Integer.toString(nbFiles); 
    	} else {
    		result = Integer.toString(nbFiles);
    	}
    	
    	return result;
	}
    
    /**
     * Returns null when the file is missing, so callers must check before reading; fields are
     * split on ';' with no quote character.
     */
    private static CSVReader openCSV(String _filename) {
    	
    	CSVReader reader = null;
    	
    	try {
    		reader=new CSVReader(new FileReader(_filename),';',CSVParser.NULL_CHARACTER); 
		} catch ( FileNotFoundException e ) {
		}
    	
    	return reader;
	}
    //-----------------------------------------------------
    // String as 10 Gb or 156 Mb
    //-----------------------------------------------------
    public static String getFreeMemorySpace() {
    		
    	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String spaceInString;
    	
    	StatFs stats = new StatFs(rootPath);
    	
    	// Free bytes: free blocks times block size, cast to long first so the
    	// product cannot overflow int.
    	long bytesAvailable = (long)stats.getFreeBlocks() *stats.getBlockSize();
    	
    	bytesAvailable = Math.abs( bytesAvailable );
    	
    	// Divided in floating point, so 1.5 GB gives 1.5; anything under 1 GB falls to the Mb branch.
    	double fGbytesAvailable = bytesAvailable/(1024.*1024*1024);  
    	long MbytesAvailable = bytesAvailable/(1024*1024);
    	long KbytesAvailable = bytesAvailable/(1024);
    	
    	if ( fGbytesAvailable >= 1 ) {
    		// Rounds to two decimals, e.g. 3.456 becomes 346 then 3.46.
    		double hundredths = Math.round(fGbytesAvailable*100);
    		fGbytesAvailable = hundredths / 100;
    		
    	   	spaceInString = Double.toString(fGbytesAvailable) + " Gb";    		
    	} else if ( MbytesAvailable > 0 ) {
    		spaceInString = Long.toString(MbytesAvailable) + " Mb";    		
    	} else {
    		spaceInString = Long.toString(KbytesAvailable) + " Kb";    		
    	};
    
    	return spaceInString;
	}
    //-----------------------------------------------------
    // Data are sorted in lastModified order
    //-----------------------------------------------------
    public static ArrayList<FlightOverview> getListOfFlights() {
    	return getListOfFlights(1000);
    }
    /**
     * Returns at most nbItemMax overviews from travel csv files, newest first; unreadable or
     * too-old files are skipped without counting.
     */
    public static ArrayList<FlightOverview> getListOfFlights(int nbItemMax) {
    	
    	ArrayList<FlightOverview> flights = new ArrayList<FlightOverview>();

    	getDedicatedPath();
    	
    	File directory = new File( getDedicatedPath() );
    	// protection
    	if ( directory == null ) return flights;
    	
    	File[] files = directory.listFiles();

    	// protection
    	if ( files == null ) return flights;

    	// Sorts descending by lastModified so the newest flights come first and the limit keeps
    	// the most recent ones.
    	Arrays.sort(files, new Comparator<File>() {
    	    public int compare(File f1, File f2) {
    	        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
    	    } });

    	int nbCandidateFiles = 0;
    	int nbValidFiles = 0;
    	
    	for (File f : files ) {
    		
    		String filename = f.getName();
    		
    		if ( filename.endsWith("csv") ) {
    			if ( ! filename.contains("synthesis") ) {
    				if ( filename.startsWith("flight_recorder_travel_") ) {
    					nbCandidateFiles++;
    					// ok, open it
    					CSVReader reader = openCSV(f.getPath());
    					
    					// protection
    					if ( reader == null ) continue;

    					try {
							// The first line holds file info; the overview is built from the
							// second line.
							reader.readNext(); // first line is file info
							
							// second line data will give us the beginning of the flight
							String[] line = reader.readNext();

							FlightOverview flight = getFileShortDescription(f, line);
							
							if ( flight != null ) {
								if ( nbValidFiles < nbItemMax ) {
									flights.add(flight);
									
									nbValidFiles++;
								} else {
									reader.close();
									return flights;
								}
							}
							
							reader.close();
						} catch (IOException e) {
							try {
								reader.close();
							} catch (IOException e2) {
							}
						}
    				}	
    			}
    		}
    	}
    	return flights;
	}
    //-----------------------------------------------------
    // line is the second line of file
    //-----------------------------------------------------
    public static FlightOverview getFileShortDescription( File _f, String[] _line ) {
    	
    	FlightOverview flight = null;
 
    	// protection
    	if ( _line == null ) return flight;
		
		String filename = null;
		
		int version;

		try {
    		String versionAsString = _line[0];
    		// Dots are stripped before parsing, e.g. "1.2" becomes 12.
    		version = Integer.parseInt(versionAsString.replaceAll("\\.", ""));
    	} catch ( Exception e ) {
    		return flight;
    	}
		
		// only files with a version above 1 are described
		if ( version > 1 ) {
			
			try {
	    		String fileDate = _line[1];
	    		
	    		// get file size and transform it into readable string
	    		String sizeInString;
	    	    	
	    	    // Sizes use whole units by integer division, e.g. 1,500,000 bytes is "1 Mb", and
	    	    // files under 1 KB show "0 Kb".
	    	    long GbytesAvailable = _f.length()/(1024*1024*1024);
	    	    long MbytesAvailable = _f.length()/(1024*1024);
	    	    long KbytesAvailable = _f.length()/(1024);
	    	    	
	    	    if ( GbytesAvailable > 0 ) {
	    	       	sizeInString = Long.toString(GbytesAvailable) + " Gb";    		
	    	    } else if ( MbytesAvailable > 0 ) {
	    	    	sizeInString = Long.toString(MbytesAvailable) + " Mb";    		
	    	    } else {
	    	    	sizeInString = Long.toString(KbytesAvailable) + " Kb";    		
	    	    };
	    	    
	    	    
	    	    // get the flight mode
	    	    String flightModeString = _line[2];
	    	    String locationString = _line[3];
	    	    
	    	    // get name of igc file
	    	    if ( _line.length > 4 ) {
	    	    	filename = _line[4];
	    	    }
	    	    
	    	    int flightMode = UserConfiguration.getFlightModeFromId(flightModeString);
	    	    
	    		flight = new FlightOverview(_f, fileDate, locationString, sizeInString, flightMode);
	    		flight.setIgcFilename(filename);

	    	} catch ( Exception e ) {
	    		flight = null;
	    		// init of some field failed
	    		return flight;
	    	}
			
			// get corresponding synthesis file if it exists
			try { 
				AndroidCsvSynthesisReader synthesisReader = new AndroidCsvSynthesisReader(_f);
				
				if ( synthesisReader.isSynthesisFileExists() ) {
					synthesisReader.readSynthesis();
					
					flight.setRecordedTimeInMs(synthesisReader.getRecordedTime());
					flight.setSamples(synthesisReader.getSamples());
				}
			} catch ( Exception e ) {
				// failed to access synthesis file
			}
		}
    	
    	return flight;
    }

	/**
	 * Writes the synthesis file only if it does not exist yet; an existing one counts as success,
	 * so a stale synthesis is never rebuilt.
	 */
	public static boolean buildSynthesisFile(File _f, String _version) {
		boolean result = false;
    	
		if ( _f != null ) {
			// Prepare synthesizer for file writing
			String filename = _f.getPath();
			
			// Only the ".csv" extension at the end is replaced.
			String synthesisFilename = filename.replaceFirst("\\.csv$", ".synthesis.csv");
			File f = new File(synthesisFilename);

			if ( ! f.exists() ) {				
				AndroidSensorsCsvSynthesisWriter csv = new AndroidSensorsCsvSynthesisWriter(_f);
				
				result = csv.buildSynthesis(_version); 			
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the version from the dimen resource; "1.0" is returned only when no activity is given.
	 */
	public static String getVersionAsString(Activity _activity) {
    	String versionName="1.0";
    	TypedValue typedValue = new TypedValue();
    	
    	if ( _activity != null ) {
        	_activity.getResources().getValue(R.dimen.version_name, typedValue, true);
        	versionName = (String) typedValue.coerceToString();
    	}
    	
    	return versionName;
	}
	
	public static String getFlightInfoText() {
		String result;
    	int nbFiles = getNumberOfFiles();
    	
    	if ( nbFiles == 0 ) {
    		result = "0";
    	} else if ( nbFiles == 1 ) {
    		result = "1";
    	} else {
    		result = nbFiles + "";
    	}
    	
    	return result;
	}

	/**
	 * Returns the most recently modified entry of any kind in the folder, or null when the folder
	 * is empty or missing.
	 */
	public static File getLatestFlightFile() {
    	
    	File directory = new File( getDedicatedPath() );

    	File[] files = directory.listFiles();
    	
    	// protection
    	if ( files == null || files.length == 0 ) return null;
    	
    	Arrays.sort(files, new Comparator<File>() {
    	    public int compare(File f1, File f2) {
    	        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
    	    } });

    	File latestFile = files[0];
    	
    	return latestFile;
	}
	
	public static String getFullFilename(String filename) {
		
    	String path = getDedicatedPath();

    	
    	String fullFilename = path + File.separator + filename;
    	return fullFilename;
	}
	
	
	public static String getSizeOfFileAsString( File _f ) {
		String sizeInString;
		
	    long GbytesAvailable = _f.length()/(1024*1024*1024);
	    long MbytesAvailable = _f.length()/(1024*1024);
	    long KbytesAvailable = _f.length()/(1024);
	    	
	    if ( GbytesAvailable > 0 ) {
	       	sizeInString = Long.toString(GbytesAvailable) + " Gb";    		
	    } else if ( MbytesAvailable > 0 ) {
	    	sizeInString = Long.toString(MbytesAvailable) + " Mb";    		
	    } else {
	    	sizeInString = Long.toString(KbytesAvailable) + " Kb";    		
	    };
	    
	    return sizeInString;
	}
	
	public static boolean deleteFile( File _file ) {

		return _file.delete();
	}
	
	public static final int BUFFER = 2048;
	
	/**
	 * Zips the files beside the first one: .kml gives .kmz, .IGC gives .zip, and a single csv also
	 * pulls in its synthesis file when there is one. Returns the zip path, or null on empty input or
	 * any failure.
	 */
	public static String zipFiles(ArrayList<File> _files) {
	
		String zipFullname;
	
		if ( _files.size() == 0 ) return null;
		
		String firstFilename = _files.get(0).getPath();
		
		if ( firstFilename.endsWith(".kml") ) {
			zipFullname = firstFilename.replaceFirst("\\.kml$", ".kmz");
		} else if ( firstFilename.endsWith(".IGC") ) {
			zipFullname = firstFilename.replaceFirst("\\.IGC$", ".zip");
		} else {
			if ( _files.size() == 1 ) {
				// flight in csv version, add the synthesis file
				zipFullname = firstFilename.replaceFirst("\\.csv$", ".zip");

				String synthesisFullFilename = firstFilename.replaceFirst("\\.csv$", ".synthesis.csv");

				File synthesisFile = new File( synthesisFullFilename );
				// This mutates the caller's list; a synthesis file never built is left out, so the
				// csv still goes alone.
				if ( synthesisFile.exists() ) {
					_files.add(synthesisFile);
				}

			} else {
				// for any other case, just think about the csv
				zipFullname = firstFilename.replaceFirst("\\.csv$", ".zip");
			}
		}
		
		BufferedInputStream origin = null;
		FileOutputStream dest = null;
		try {
		
		
			dest = new FileOutputStream(zipFullname);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];
	
			for( File theFile : _files ) {
				FileInputStream fi = new FileInputStream(theFile);
				origin = new BufferedInputStream(fi, BUFFER);
	
				String fullFilename = theFile.getAbsolutePath();
				// Entries keep only the base name, so files with the same name from different
				// folders would collide.
				String filename = fullFilename.substring(fullFilename.lastIndexOf("/") + 1);
				
				ZipEntry entry = new ZipEntry(filename);
				out.putNextEntry(entry);
				
				int count;
	
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				
				origin.close();
			}
			
			out.close();
		} catch (Exception e) {
			zipFullname = null;
			// close the files a failure left open; the unfinished zip is dropped
			try {
				if ( origin != null ) origin.close();
				if ( dest != null ) dest.close();
			} catch (IOException e2) {
			}
		}
		
		return zipFullname;
	}

	/**
	 * Zips the file and offers it through a send chooser; if zipping fails, nothing is sent and a
	 * message says so.
	 */
	public static void sendMail(File file, String subject, String detail, Activity _activity ) {
		if ( file != null ) {
			ArrayList<File> theFilesToZip = new ArrayList<File>();
			theFilesToZip.add(file);

			String fullZipFilename = FileUtils.zipFiles(theFilesToZip);

			// Prepare to send a file via mail
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			String to[] = { "" };

			intent.putExtra(Intent.EXTRA_EMAIL, to);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, detail);

			if ( fullZipFilename != null ) {
				
				File zipFile = new File( fullZipFilename );

				if (zipFile != null && zipFile.canRead()) {
					Uri uri = Uri.fromFile(zipFile);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					_activity.startActivity(Intent.createChooser(intent, "Send email..."));
				} else {
					Toast.makeText(_activity, "The file seems to be unreadable.", Toast.LENGTH_LONG).show();							
				}
			} else {
				Toast.makeText(_activity, "The file seems to be unreadable.", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(_activity, "The file seems to be unreadable.", Toast.LENGTH_LONG).show();					
		}		
	}
}
