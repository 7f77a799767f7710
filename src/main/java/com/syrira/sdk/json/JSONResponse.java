package com.syrira.sdk.json;

import com.syrira.sdk.model.Error;
import com.syrira.sdk.model.Success;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer per event: the events it took and those it refused.
 */
public class JSONResponse {

  private final List<Error> mErrors = new ArrayList<>();
  private final List<Success> mSuccesses = new ArrayList<>();

  public List<Error> getErrors() {
    return mErrors;
  }

  public List<Success> getSuccesses() {
    return mSuccesses;
  }
}
