/*
 * Saves the model's choice records as XML in its private file. run copies the list under
 * historyLock, then writes the file outside the lock. The document is opened, one element per
 * record is written, and the root and document are closed in that order. An IOException is logged
 * and the stream is still closed.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a copy of the model's choice records to its file:
 * <historical-records><historical-record activity="package/class" time="..." weight="..."/>...
 * HistoryReader reads the same format back.
 */
final class HistoryWriter implements Runnable
{
	static final String TAG_RECORDS = "historical-records";
	static final String TAG_RECORD = "historical-record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	final ActivityHistoryModel model;

	HistoryWriter(ActivityHistoryModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public final void run()
	{
		List records;
		synchronized (model.historyLock)
		{
			// The copy lets the slow file writing run without holding historyLock; records added
			// after this point wait for the next write.
			records = new ArrayList(model.historyRecords);
		}

		FileOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces the whole file on each run, so the file holds only this
			// snapshot.
			out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_RECORDS);
			for (int i = 0; i < records.size(); i++)
			{
				ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
				serializer.startTag(null, TAG_RECORD);
				// flattenToString gives the package/class string that HistoryReader passes back to
				// ActivityTimeWeight.
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_RECORD);
			}
			serializer.endTag(null, TAG_RECORDS);
			serializer.endDocument();
		}
		catch (IOException e)
		{
			Log.e(ActivityHistoryModel.TAG, "Unable to write the history file " + model.fileName, e);
		}
		finally
		{
			// out stays null when openFileOutput threw, so there is nothing to close.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
