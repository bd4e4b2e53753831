package parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Writes a downloaded config into the download database. DownLoadConfigFileWorker stores the
 * config's version only when this returns true.
 */
public interface ConfigParser {
    boolean parseConfig(JSONObject jsonObject, Context context);
}
