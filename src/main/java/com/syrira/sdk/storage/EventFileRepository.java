package com.syrira.sdk.storage;

import android.content.Context;

import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Event;
import com.syrira.sdk.model.Success;
import com.syrira.sdk.storage.interfaces.FileRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the events in one file of the app's files directory, one JSON object a line.
 */
public class EventFileRepository implements FileRepository {

  private final File mFile;

  public EventFileRepository(Context context) {
    mFile = new File(context.getFilesDir(), "syrira_events");
  }

  @Override public synchronized void write(Event event) {
    try (Writer writer = new FileWriter(mFile, true)) {
      writer.write(event.toJSON().toString() + "\n");
    } catch (IOException e) {
      Logger.error("Event not written: " + e.getMessage());
    }
  }

  @Override public synchronized JSONArray read() {
    JSONArray events = new JSONArray();
    try {
      readInto(events);
    } catch (IOException e) {
      Logger.error("Events not read: " + e.getMessage());
    }
    return events;
  }

  private void readInto(JSONArray events) throws IOException {
    if (!mFile.exists()) {
      return;
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
      String line;
      while (null != (line = reader.readLine())) {
        try {
          events.put(new JSONObject(line));
        } catch (JSONException e) {
          Logger.error("Event not read: " + e.getMessage());
        }
      }
    }
  }

  @Override public synchronized void delete() {
    mFile.delete();
  }

  @Override public synchronized void delete(List<Success> successes) throws IOException {
    Set<String> clientIds = new HashSet<>();
    for (Success success : successes) {
      clientIds.add(success.getClientId());
    }
    JSONArray events = new JSONArray();
    readInto(events);
    StringBuilder kept = new StringBuilder();
    for (int i = 0; i < events.length(); i++) {
      JSONObject event = events.optJSONObject(i);
      if (!clientIds.contains(event.optString("client_id"))) {
        kept.append(event.toString()).append('\n');
      }
    }
    try (Writer writer = new FileWriter(mFile, false)) {
      writer.write(kept.toString());
    }
  }
}
