package com.evsavo.logoquiztwo;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the questions from res/raw/data, a JSON array of objects with ans, type and img, in the
 * background. The list is kept, so a restarted loader delivers it again without reading.
 */
public class DataLoader extends AsyncTaskLoader<List<Question>> {

	List<Question> mQuestions;

	public DataLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		if (mQuestions != null)
			deliverResult(mQuestions);
		else
			forceLoad();
	}

	@Override
	public void deliverResult(List<Question> data) {
		mQuestions = data;
		super.deliverResult(data);
	}

	@Override
	public List<Question> loadInBackground() {
		List<Question> questions = new ArrayList<Question>();
		try {
			JSONArray array = new JSONArray(readText(getContext().getResources().openRawResource(R.raw.data)));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Question question = new Question();
				question.ans = item.getString("ans");
				question.type = item.getString("type");
				question.img = item.getString("img");
				questions.add(question);
			}
		} catch (IOException e) {
			Log.e("DataLoader", "Questions could not be read", e);
		} catch (JSONException e) {
			Log.e("DataLoader", "Questions could not be parsed", e);
		}
		return questions;
	}

	/** Reads a UTF-8 stream to its end and closes it. */
	static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
