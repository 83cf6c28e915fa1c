/*
 * Loads the choice history file and merges it into the model's in-memory records. run opens the
 * model's file and collects one ActivityTimeWeight for every historical-record start tag. Under
 * historyLock it rebuilds model.historyRecords from the merged set and marks the history dirty. It
 * then posts the change notice to the model's handler. The lock guards the record list that
 * HistoryWriter copies.
 */
package com.mivorio.dev260045.app448077;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the choice records HistoryWriter wrote and puts them before the records the model got
 * since, once each. The model then ranks its activities again on its handler's thread.
 */
final class HistoryReader implements Runnable
{
	final ActivityHistoryModel model;

	HistoryReader(ActivityHistoryModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public final void run()
	{
		FileInputStream in;
		try
		{
			in = model.context.openFileInput(model.fileName);
		}
		catch (FileNotFoundException e)
		{
			// Nothing chosen yet.
			return;
		}

		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			List readRecords = new ArrayList();
			// Any other event or tag, such as the historical-records root, is stepped over by the
			// next call at the end of the loop.
			int type = parser.next();
			while (type != XmlPullParser.END_DOCUMENT)
			{
				if (type == XmlPullParser.START_TAG && HistoryWriter.TAG_RECORD.equals(parser.getName()))
				{
					readRecords.add(new ActivityTimeWeight(
							XmlParserUtils.readAttribute(parser, HistoryWriter.ATTRIBUTE_ACTIVITY),
							Long.parseLong(XmlParserUtils.readAttribute(parser, HistoryWriter.ATTRIBUTE_TIME)),
							Float.parseFloat(XmlParserUtils.readAttribute(parser, HistoryWriter.ATTRIBUTE_WEIGHT))));
				}
				type = parser.next();
			}

			synchronized (model.historyLock)
			{
				// The file's records go in first, so they lead the order; a model record equal to
				// one already added is dropped. Example: the file holds A,B and the model holds
				// B,C, so the set is A,B,C.
				Set records = new LinkedHashSet(readRecords);
				records.addAll(model.historyRecords);
				// No new record came from the file, so the list, dirty flag and listeners are left
				// alone; the finally block still closes the stream. Example: the model holds A,B
				// and the file holds A, so both sizes are 2.
				if (records.size() == model.historyRecords.size())
					return;
				model.historyRecords.clear();
				model.historyRecords.addAll(records);
				ActivityHistoryModel.markHistoryDirty(model);
			}

			// Posted after the lock is released, so notifyModelChanged runs on the handler's
			// thread and not on this one.
			model.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					model.notifyModelChanged();
				}
			});
		}
		catch (XmlPullParserException e)
		{
			Log.e(ActivityHistoryModel.TAG, "Unable to read the history file " + model.fileName, e);
		}
		catch (IOException e)
		{
			Log.e(ActivityHistoryModel.TAG, "Unable to read the history file " + model.fileName, e);
		}
		finally
		{
			// in is never null here, because a missing file returns before this try.
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
