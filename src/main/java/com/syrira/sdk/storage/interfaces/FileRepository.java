package com.syrira.sdk.storage.interfaces;

import com.syrira.sdk.model.Event;
import com.syrira.sdk.model.Success;

import org.json.JSONArray;

import java.io.IOException;
import java.util.List;

/**
 * The events waiting to be sent.
 */
public interface FileRepository {

  void write(Event event);

  /**
   * Every stored event, oldest first.
   */
  JSONArray read();

  /**
   * Removes every stored event.
   */
  void delete();

  /**
   * Removes the stored events whose client ids the successes name.
   */
  void delete(List<Success> successes) throws IOException;
}
