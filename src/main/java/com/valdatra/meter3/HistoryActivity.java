/*
 * Shows stored speed-test results. In onCreate it opens HistoryDataSource, reads every row newest
 * first, inflates one speedcell view per row into scrollContainer, then closes the data source.
 * The clear button reopens the database, deletes all rows, empties the container and closes it
 * again. The start button returns result code 1 and finishes.
 */
package com.valdatra.meter3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberen.database.HistoryDataSource;
import com.elberen.database.HistoryItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity 
{
	private HistoryDataSource datasource;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
 
    	FlurryAgent.onPageView(); 
        setContentView(R.layout.history);
        
        AdHelper.getBannerAd(this, (AdView)this.findViewById(R.id.adView));
        
        datasource = new HistoryDataSource(this);
        // The data source must be open before getHistoryList, which reads through its database
        // field.
        datasource.open();

        ArrayList<HistoryItem> list = datasource.getHistoryList();

        final ViewGroup scrollContainer = (ViewGroup) findViewById(R.id.scrollContainer);

        LayoutInflater inflater = LayoutInflater.from(this);

        ImageView startImageButton = (ImageView) findViewById(R.id.imageView1);
		startImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
                // Result code 1 tells the activity that started this one for a result which button
                // closed it.
                setResult(1);
                finish();
            }
        });

        ImageView clearImage = (ImageView) findViewById(R.id.clearAll);
		clearImage.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v)
			{
				// The database has to be reopened here because onCreate closed it after building
				// the list.
				datasource.open();
				datasource.clearDB();
				scrollContainer.removeAllViews();
				scrollContainer.refreshDrawableState();
				datasource.close();
			}
		});
        
        // An empty list adds no cells, leaving the container blank.
        for(int c=0;c<list.size();c++)
        {
        	HistoryItem item = list.get(c);

        	// Inflating with a null parent returns the cell unattached, so addView below is what
        	// puts it on screen.
        	View cell = inflater.inflate(R.layout.speedcell, null);

            //add an type
            TextView type = (TextView) cell.findViewById(R.id.typeTextView);
            type.setText(item.type);
            
            // add the layout to the scroll layout.
            scrollContainer.addView(cell);

            //add an date
            TextView date = (TextView) cell.findViewById(R.id.dateTextView);
            date.setText(item.date);

            //add an download
            TextView download = (TextView) cell.findViewById(R.id.downloadText);
            download.setText(item.download);
            
            
          //add an upload
            TextView upload = (TextView) cell.findViewById(R.id.uploadTextView);
            upload.setText(item.upload);
            
            //add an latency
            TextView latency = (TextView) cell.findViewById(R.id.latencyTextView);
            latency.setText(item.latency);

        }  
        
        // The rows are already copied into list and the views, so closing here leaves the screen
        // filled.
        datasource.close();
	}
}
