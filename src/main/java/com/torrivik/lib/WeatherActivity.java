/*
 * Shows current and forecast weather by downloading an XML document and writing its values
 * straight into this activity's views. onResume starts a Fetcher, an AsyncTask that downloads the
 * query URL on a background thread and decodes the bytes as ISO-8859-1. onPostExecute, on the UI
 * thread, sets the shared mIsMetric flag from the units string and then runs an XMLHandler over
 * the text with SAX. The handler tracks whether it is inside a current or forecast block and
 * counts the forecast blocks to pick the target views. Weather icons are fetched on separate
 * threads and posted back through a Handler.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Weather Activity presents current and forecast weather
 *
 */
public class WeatherActivity extends Activity {
	private static final String TAG = "WeatherActivity";
	
	private boolean mIsMetric = false;
	/**
	 * Parsed from the HTML degree entity and appended to every temperature shown.
	 */
	private Spanned DEGREE = Html.fromHtml("&deg;");
	
	/**
	 * Local helper to connect to authority and download the resulting XML document
	 */
	public class Fetcher extends AsyncTask<String, Void, String> {
		private Activity mActivity;

		public Fetcher(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			int count = urls.length;
			// Each successful download overwrites xml, so with several URLs the last one that
			// succeeds wins. An HttpException keeps the earlier value, which is null if nothing
			// succeeded.
			for (int i = 0; i < count; ++i) {
				try {
					xml = new String(getUri(Uri.parse(urls[i])), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Cancelling makes AsyncTask skip onPostExecute, so no toast or parsing
					// follows.
					cancel(true);
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
			return xml;
		}

		@Override
		protected void onPostExecute(String xml) {
			// A null result, from a failed request, and an empty body both lead only to the
			// no_internet toast.
			if (xml == null || xml.length() == 0) {
				Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
				
			} else {
				// This must be set before parsing because XMLHandler reads mIsMetric while
				// converting temperatures.
				mIsMetric = "Metric".equals( getString(R.string.units) );
				
				// Convert the message to something we can process
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				XMLHandler handler = new XMLHandler(mActivity);
				try {
					SAXParser sp = spf.newSAXParser();

					XMLReader myReader = sp.getXMLReader();
					
					// Do not resolve external entities from the downloaded document
					try {
						// If the reader rejects these features, the exception is only printed and
						// parsing still goes ahead.
						myReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						myReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					
					// Bind the XMLHandler to this parser
					myReader.setContentHandler(handler);
					
					// Do the actual parsing
					myReader.parse(new InputSource(new StringReader(xml)));
															
				} catch (SAXException e) {
					// Any parse failure is only logged. Views already filled before the failure
					// keep their new values.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}				
			}
		}

		private byte[] getUri(Uri uri) throws HttpException {
			String s = uri.toString();
			HttpGet get = new HttpGet(s);

			// Be sure to localize remote return messages
			String localLang = Locale.getDefault().getLanguage();
			// Sends the bare language code, for example "en", so the server can localise its text.
			get.addHeader("Accept-Language", localLang );
			Log.d(TAG,  "Getting with language " + localLang );

			// A fresh client is created for each request. It is shut down on a non-200 status and
			// in the finally block after reading.
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				// Execute the GET call and obtain the response
				response = client.execute(get);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new HttpException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new HttpException(e.getMessage());
			}

			// Any status other than 200 closes the client and ends the download as an
			// HttpException.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				client.getConnectionManager().shutdown();
				throw new HttpException();
			}

			// Read the response in byte arrays
			try {
				HttpEntity entity = response.getEntity();
				InputStream instream = entity.getContent();
				// Reads 4096-byte chunks into a buffer that grows as data arrives. Between chunks
				// it checks isCancelled, so a cancelled task stops part-way.
				byte[] buffer = new byte[4096];
				ByteArrayBuffer ba = new ByteArrayBuffer(0);

				int count;
				while ((count = instream.read(buffer)) != -1) {
					if (isCancelled()) {
						throw new HttpException("Task Cancelled");
					}
					ba.append(buffer, 0, count);
				}
			
				// Return a byte array
				return ba.toByteArray();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw new HttpException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new HttpException(e.getMessage());
			} finally {
				// Closes the connection and with it the response stream
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Our local parser for the resulting XML document
	 */
	public class XMLHandler extends DefaultHandler {
		private final Activity mActivity;
		private final String ATTRIBUTE = "data";
		/**
		 * Set when the unit_system element's data attribute equals "SI". convertToMetric then
		 * leaves values untouched.
		 */
		private boolean mDataIsMetric = false;
		private boolean inCurrent = false;
		private boolean inForcast = false;
		/**
		 * Counts closed forecast_conditions blocks: block 0 feeds today's high and low, and blocks
		 * 1 to 3 feed the three day layouts.
		 */
		private int mForcastCount = 0;
		
		public XMLHandler(Activity activity) {
			super();
			mActivity = activity;
		}
		
		/**
		 * Runs on the icon threads. An empty url or an IOException yields null, and so does a
		 * stream BitmapFactory cannot decode. Callers skip null.
		 */
		private Bitmap getImageBitmap(String url) {
			Bitmap bm = null;
			if (url.length() > 0) {
				try {
					URL aURL = new URL(url);
					URLConnection conn = aURL.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					bm = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bm;
		}
		
		private String convertToMetric( String rawValue ) {
			String value = rawValue;
			// Converts only when metric display is wanted and the data is not already SI. 77 gives
			// (77 - 32) * 5 / 9 = 25, so "25". 30 gives -1.11, and the int cast truncates toward
			// zero to "-1". Non-numeric text is returned unchanged.
			if (mIsMetric && !mDataIsMetric) {
				try {
					int temp = Integer.parseInt(value);
					double convertedTemp = (temp - 32) * 5.0 / 9.0;
					value = String.valueOf((int) convertedTemp);
								
				} catch (NumberFormatException e) {
					// Shouldn't happen, but not fatal if it does
				}
			}
			return value;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Check for the unit system
			if ("unit_system".equals(localName)) {
				mDataIsMetric = "SI".equals(attributes.getValue(ATTRIBUTE));
			}

			// Detect when we are in current conditions or forecast conditions
			if ("current_conditions".equals(localName)) {
				inCurrent = true;
			}
			if ("forecast_conditions".equals(localName)) {
				inForcast = true;
			}
			
			// Get attributes of interest
			if (inCurrent) {
				if ("condition".equals(localName)) {
					TextView cond = (TextView) mActivity.findViewById(R.id.current_condition);
					cond.setText( attributes.getValue(ATTRIBUTE));
				} else if ("temp_f".equals(localName)) {
					TextView hi = (TextView) mActivity.findViewById(R.id.current_temp);
					String value = attributes.getValue(ATTRIBUTE);
					// The current temperature is converted inline whenever mIsMetric is set,
					// without consulting mDataIsMetric. 68 becomes 20.
					if (mIsMetric) {
						try {
							int temp = Integer.parseInt(value);
							double convertedTemp = (temp - 32) * 5.0 / 9.0;
							value = String.valueOf((int) convertedTemp);
										
						} catch (NumberFormatException e) {
							// Shouldn't happen, but not fatal if it does
						}
					}
					hi.setText( value + String.valueOf(DEGREE) );
				} else if ("humidity".equals(localName)) {
					TextView hu = (TextView) mActivity.findViewById(R.id.current_humidity);
					hu.setText(attributes.getValue(ATTRIBUTE));
				} else if ("wind_condition".equals(localName)) {
					TextView wi = (TextView) mActivity.findViewById(R.id.current_wind_condition);
					wi.setText(attributes.getValue(ATTRIBUTE));
				} else if ("icon".equals(localName) && attributes.getValue(ATTRIBUTE).length() > 0) {
					final ImageView icon = (ImageView) mActivity.findViewById(R.id.current_image);
					final String iconPath = attributes.getValue(ATTRIBUTE);
					// The Handler is created on the parsing thread, the UI thread in
					// onPostExecute. The bitmap is decoded on a new thread and set on the
					// ImageView back on the UI thread.
					final Handler handler = new Handler();
					
					Thread thread = new Thread() {
						public void run() {
							final Bitmap bm = getImageBitmap(iconPath);
							if (bm != null) {
								handler.post( new Runnable() {
									public void run() {
										icon.setImageBitmap(bm);
									}
								});
							}
						}
					};
					thread.start();
				}
			} else if (inForcast) {
				// The first forecast block supplies the high and low shown beside the current
				// conditions.
				if (mForcastCount == 0) {
					if ("high".equals(localName)) {
						TextView hi = (TextView) mActivity.findViewById(R.id.current_hi);
						String value = attributes.getValue(ATTRIBUTE);
						if (mIsMetric) {
							value = convertToMetric( value );
						}
						hi.setText( value + String.valueOf(DEGREE) );
					} else if ("low".equals(localName)) {
						TextView lo = (TextView) mActivity.findViewById(R.id.current_lo);
						String value = attributes.getValue(ATTRIBUTE);
						if (mIsMetric) {
							value = convertToMetric( value );
						}
						lo.setText( value + String.valueOf(DEGREE) );
					}
				} else {
					// Get the layout of interest
					View layout;
					// Forecast blocks from the fourth day on return here and are ignored.
					switch (mForcastCount) {
					case 1:
						layout = mActivity.findViewById(R.id.weather_day1);
						break;
					case 2: 
						layout = mActivity.findViewById(R.id.weather_day2);
						break;
					case 3: 
						layout = mActivity.findViewById(R.id.weather_day3);
						break;
					default:
						return;
					}
					
					// Dig out the information of interest
					if ("high".equals(localName)) {
						TextView hi = (TextView) layout.findViewById(R.id.forcast_hi);
						String value = attributes.getValue(ATTRIBUTE);
						if (mIsMetric) {
							value = convertToMetric( value );
						}
						hi.setText( value + String.valueOf(DEGREE) );
						
					} else if ("low".equals(localName)) {
						TextView lo = (TextView) layout.findViewById(R.id.forcast_lo);
						String value = attributes.getValue(ATTRIBUTE);
						if (mIsMetric) {
							value = convertToMetric( value );
						}
						lo.setText( value + String.valueOf(DEGREE) );
						
					} else if ("day_of_week".equals(localName)) {
						TextView day = (TextView) layout.findViewById(R.id.day_of_week);
						day.setText(attributes.getValue(ATTRIBUTE));
						
					} else if ("condition".equals(localName)) {
						TextView cond = (TextView) layout.findViewById(R.id.forcast_condition);
						cond.setText(attributes.getValue(ATTRIBUTE));
						
					} else if ("icon".equals(localName)) {
						final ImageView icon = (ImageView) layout.findViewById(R.id.forcast_image);
						final String iconPath = attributes.getValue(ATTRIBUTE);
						final Handler handler = new Handler();
						
						Thread thread = new Thread() {
							public void run() {
								final Bitmap bm = getImageBitmap(iconPath);
								if (bm != null) {
									handler.post( new Runnable() {
										public void run() {
											icon.setImageBitmap(bm);
										}
									});
								}
							}
						};
						thread.start();
					} 
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Detect when we are moving from current conditions or forecast conditions
			if ("current_conditions".equals(localName)) {
				inCurrent = false;
			}
			if ("forecast_conditions".equals(localName)) {
				// Note we are done and move on to the next forcast
				inForcast = false;
				// The count rises only when a block closes, so elements inside the first block are
				// handled at count 0.
				mForcastCount++;
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new download runs on every resume, so returning to the screen refreshes all the
		// values.
		Fetcher fetcher = new Fetcher( this );
		fetcher.execute( getString(R.string.weather_query) );
		Log.d(TAG, "Fetching weather from " + getString(R.string.weather_query) );
		
	}
	
	
	/**
	 * Home button hit - done here 
	 * @param view Return button
	 */
	public void onHome( View view ) {
		finish();
	}

}
