package com.jalnerio.frederic.flightrecorderproject.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.ListOfFlightFragment;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.swipelistview.SwipeListView;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter of the ListView containing all the CSV flights
 * 
 *
 */
public class FlightListViewAdapter extends ArrayAdapter<FlightOverview> 
implements PopupMenu.OnMenuItemClickListener {

	private FlightOverview selectedFlight;
	private Activity activity;
	private ArrayList<FlightOverview> flights;
	private SwipeListView listView = null;
	private String app_name = "";
	
	/**
	 * ViewHolder class
	 *
	 */
	public class FlightViewHolder {
		public TextView date;
		public TextView location;
		public TextView size;
		public TextView filename;
		public TextView time;
		public ImageView imgView;
		public ImageButton send;
		public ImageButton delete;
	}

	/**
	 * Constructor
	 * 
	 * @param _act Activity instance
	 * @param _resource layout resource id
	 * @param _flights ArrayList of flights
	 * @param _listview SwipeListView instance
	 */
	public FlightListViewAdapter(Activity _act, int _resource, ArrayList<FlightOverview> _flights, SwipeListView _listview) {
		
		super(_act, _resource, _flights);
		this.activity = _act;
		this.flights = _flights;
		this.listView = _listview;
		this.app_name = activity.getResources().getString(R.string.app_name);

	}
	
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		
		// Get relevant object data
		
		final FlightOverview flight = flights.get(position);

		// Get view
        FlightViewHolder holder;
        // Only a new row inflates the layout and looks up its child views; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new FlightViewHolder();
    		final LayoutInflater layoutInflater = activity.getLayoutInflater();
    		
    		convertView = layoutInflater.inflate(R.layout.listview_all_flights, parent, false);
    		
	        holder.date = (TextView) convertView.findViewById(R.id.flightDate);
	        holder.location = (TextView) convertView.findViewById(R.id.flightLocation);
	        holder.size = (TextView) convertView.findViewById(R.id.flightSize);
	        holder.filename = (TextView) convertView.findViewById(R.id.textViewFilename);
	        holder.time = (TextView) convertView.findViewById(R.id.flightRecordedTime);
	        
	        holder.imgView = (ImageView) convertView.findViewById(R.id.flightImage);
	        

	        holder.send = (ImageButton) convertView.findViewById(R.id.imageButtonSend);
	        holder.delete = (ImageButton) convertView.findViewById(R.id.imageButtonDelete);
	        convertView.setTag(holder);
        } else {
           // A recycled row reuses the holder created with it, which avoids repeating findViewById
           // on every scroll.
           holder = (FlightViewHolder) convertView.getTag();
        }
          
        // Recycle view (see SwipeListView)
        ((SwipeListView) parent).recycle(convertView, position);
        
        // Place elements in view
        holder.imgView.setImageResource(UserConfiguration.getUserConf().getFlightModeIcon(flight.getMode()));
         holder.date.setText(flight.getDate());
        holder.location.setText(flight.getLocation());
        holder.size.setText(flight.getSize());
        holder.filename.setText(flight.getFullFilename());
        holder.time.setText(flight.getRecordedTimeAsString());
        
        
        // Listen for button click
        holder.send.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
                showMenu(v,position);                
            }
        });
        
        // Listen for button click
        holder.delete.setOnClickListener(new View.OnClickListener() {
 
			// On crée l'objet File pour pouvoir utiliser ses méthodes
			File file = new File(flight.getFullFilename());
			
			@Override
			public void onClick(View v) {

				//show a popup message to confirm deletion of file
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Delete flight");
				alertDialog.setIcon(R.drawable.ic_delete_white_48dp);
				alertDialog.setMessage("Sure you want to delete the flight started on " + flight.getDate() + " ?");				

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// delete the file
						boolean deleted = FileUtils.deleteFile(file);
						// The list entry is removed only after the file delete succeeds, so a
						// failed delete leaves the row visible.
						if (deleted) {
							// ArrayAdapter.remove alters the same list held in flights, because
							// the constructor handed that list to the superclass.
							remove(flight);
							notifyDataSetChanged();
							//show empty ListView with no item
							Fragment fragment = new ListOfFlightFragment();
							((HomepageActivity) activity).showFragment(R.id.content_frame, fragment, "list_flights", true);
						}
					}
				});
		        
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//Do nothing
					}
				});
				alertDialog.show();
			}
        });
        return convertView;
	}
	
	/**
	 * Show the popup menu to send the flight files
	 *
	 * @param v anchor view of the popup
	 * @param _position sent position in the current ListView
	 */
	
	public void showMenu(View v, int _position) {

		PopupMenu popup = new PopupMenu(activity, v);
		// The chosen flight is stored in a field because the menu callback gets only the item, not
		// the position.
		selectedFlight = flights.get(_position);
		
		// Listen for action
		popup.setOnMenuItemClickListener(this);
		
		popup.inflate(R.menu.send_file_popup_menu);
		
		popup.show();
	}
	 
	/**
	 * Listen for a clic in the Menu
	 *
	 * @param item object containing the selected clicked menu entry
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.action_send_csv:
			File csvFile = new File(this.selectedFlight.getFullFilename());
			// The CSV file is passed to FileUtils.sendMail together with a subject built from the
			// app name, place and date, and a body text.
			FileUtils.sendMail(csvFile, "[" + app_name + "] - " + 
					this.selectedFlight.getLocation() + " on " + this.selectedFlight.getDate() + 
					" (local time).zip", "Here are the CSV files (embedded in a zip) from the complete flight." +
									"The zip contains 2 files: main data + synthesis.", 
									this.activity);
			result = true;	
			break;
		case R.id.action_send_kml:
			File inputCsvFile = new File (this.selectedFlight.getFullFilename()); 
			
			//call HomePage Activity
			((HomepageActivity) this.activity).launchKmlGenerationFragment(inputCsvFile);
			
			result = true;
			break;
		case R.id.action_send_igc:
			
			// Obtain sent IGC file name (if exists)
			String igcFilename = this.selectedFlight.getIgcFilename();
			
			// Does it exist?
			if (igcFilename != null) {
				
				// Send IGC file
				File igcFile = new File(FileUtils.getDedicatedPath() + File.separator + igcFilename);
				FileUtils.sendMail(igcFile, "[" + app_name + "] - " + 
						this.selectedFlight.getLocation() + " on " + this.selectedFlight.getDate() + 
						" (local time).zip", "Here is the IGC file (embedded in a zip) from the complete flight.", 
						this.activity);
			} else {
				
				// Pop up an alert dialog
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage("IGC file was not generated.");
		        // the button just closes the dialog
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        alertDialog.show();
			}
			// Returns true even when the IGC file is missing, because the click was handled by
			// showing the dialog.
			result = true;
			break;
		default:
			break;
		}

		return result;
	}
}
