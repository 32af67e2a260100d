package jsp.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class contains utility APIs to support applet activities.
 */
public class AppletSupport {
	//Possible dynamic action status
	public static final int EXECUTED = 0;
	public static final int SYSTEM_EXCEPTION = 1;
	public static final int APPLICATION_EXCEPTION = 2;
	public static final int UNKNOWN_EXCEPTION = 3;
	public static final int LOGIN_FAILED = 4;
	public static final int BLOCKED = -2;
	public static final int WARNING = 5;
	public static final int TIMEOUT = 6;
	public static final int DO_NOTHING = 7;
	public static final int RELOAD = 8;

	//Some magic tokens that should appear consistently between server and client.
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";
	public static final int SAME = 0;
	public static final int CHANGED = 1;

    /** Cached locale and time zone query string, built on first use. */
    private static String localeQueryString = null;

    /**
     * Get the locale query string. This string should be added to every
     * postMessage to make sure all message between applet and servlets are
     * in the same locale.
     */
    private static String getLocaleQueryString() {
        // Built once and cached, so later changes to the default Locale or TimeZone are not picked
        // up. Unsynchronized, so concurrent first callers may each build the string.
        if ( localeQueryString == null ) {
            Locale locale = Locale.getDefault();
            // The one-argument URLEncoder.encode uses the platform default charset.
            String language = URLEncoder.encode(locale.getLanguage());
            String country = URLEncoder.encode(locale.getCountry());
            String variant = URLEncoder.encode(locale.getVariant());
            String timeZone = URLEncoder.encode(TimeZone.getDefault().getID());
            localeQueryString = "language=" + language + "&country="
                + country + "&variant=" + variant + "&timeZone=" + timeZone;
        }

        return localeQueryString;
    }

	/**
	 * Build a JSPRequestPath.  If the passed value of jSPRequestPath begins with a
	 * slash ("/"), then it is assumed to be an absolute path.  If it does not, then
	 * it is assumed to be a relative path which is relative to the URL passed as
	 * the application context.
     * @param context - a <code>URL</code> applet context
     * @param jSPRequestPath - a <code>String</code> JSP request path
     * @return a <code>String</code> JSPRequestPath
	 */
	public static String getJSPRequestPath( URL context, String jSPRequestPath ) {
		try {
			context = new URL( context, jSPRequestPath );
		}
		catch( MalformedURLException e ) {
			// minor; fall back to the passed context
		}

		String requestUrl = context.toString();

        int querySeparatorIndex = -1;
        if( ( querySeparatorIndex = requestUrl
                                    .indexOf( "?" ) ) != -1 ) {
            // get rid of query string in endpoint
            requestUrl = requestUrl.substring( 0, querySeparatorIndex );
        }

		return requestUrl;
	}

	/**
	 * Build a JSPRequestPath.  If the passed value of jSPRequestPath begins with a
	 * slash ("/"), then it is assumed to be an absolute path.  If it does not, then
	 * it is assumed to be a relative path which is relative to the URL passed as
	 * the application context.
     * @param context - a <code>String</code> applet context
     * @param jSPRequestPath - a <code>String</code> JSP request path
     * @param contextRoot -a <code>String</code> optional application context root
     * @return a <code>String</code> JSPRequestPath
	 */
	public static String getJSPRequestPath( String context, String jSPRequestPath, String contextRoot ) {
        // get rid of query string
        int querySeparatorIndex = context
                                  .indexOf( "?" );
        // Strips only when "?" is past index 0; a context that starts with "?" is kept whole.
        if( querySeparatorIndex > 0 ) {
            context = context.substring( 0, querySeparatorIndex );
        }

		if( jSPRequestPath == null ) {
			return context;
		}

		// loop through context; counting number of path elements above the RequestPath
		StringTokenizer contextTok = new StringTokenizer( context, "/", true );
		StringTokenizer jSPRequestPathTok = new StringTokenizer( jSPRequestPath, "/", true );
		int pathElementsToInclude = ( contextTok.countTokens() - jSPRequestPathTok.countTokens() );
		StringBuffer path = new StringBuffer();

		// from the context; add applicable elements (strip off those we know are already in stored JSPRequestPath)
		for( int i=0; i<pathElementsToInclude; i++ ) {
			path.append( contextTok.nextToken() );
		}

		// append JSPRequestPath with context root (if any)
		if( contextRoot == null ) {
			path.append( jSPRequestPath );

		}
		else {
			path.append( "/" + contextRoot + jSPRequestPath );
		}

		return path.toString();
	}

	/**
	 * Initiate an Http posting request.
	 * @param targetURL The target URL to post.
	 * @param contents The content to be posted in "name1=value1&name2=value2.." format
	 * @return BufferedReader
	 */
	public static BufferedReader initiateHttpRequest( String targetURL, String contents, String acceptLanguage ) throws IOException {

		BufferedReader returnReader = null;

        try {

            URL url = new URL(targetURL);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("accept-language", acceptLanguage);
            // Must be set before getOutputStream; writing a body makes an HTTP connection send a
            // POST.
            conn.setDoOutput( true );
            PrintWriter toServer = new PrintWriter( conn.getOutputStream() );
            // The locale parameters always come first in the body, and the user contents are
            // joined to them with a single "&".
            toServer.print( AppletSupport.getLocaleQueryString() );

            // A null contents throws NullPointerException here. The Throwable handler below
            // catches it, and the method returns null.
            if( !contents.startsWith("&") ) {
                toServer.print("&");
            }

            toServer.print( contents );
            // Closing the writer flushes the body before the response is read.
            toServer.close();

            conn.connect();

            Object obj = conn.getContent();

            // Any other content type leaves the reader null.
            if( obj instanceof InputStream ) {

                InputStream inputStream = (InputStream)obj;
                returnReader = new BufferedReader(new InputStreamReader(inputStream));

            }
        }
        catch (MalformedURLException mue) {
            // MalformedURLException is an IOException but is caught first, so it returns null
            // instead of propagating.
            mue.printStackTrace();
	}
		catch (IOException e) {
			throw e;
		}
        catch ( Throwable e ) {
            e.printStackTrace();
        }

		return returnReader;
	}

	/**
	 * Post a dynamic action request as per the given request parameter,
	 * and return result in a Hashtable as (variableName, variableValue) pair.
	 * @param targetURL The target URL to post.
	 * @param contents The content to be posted in "name1=value1&name2=value2.." format
	 * @return Hashtable Result returned from targetURL
	 */
	public static Hashtable dynamicAction( String targetURL, String contents, String acceptLanguage ) {

		Hashtable returnValue = null;

		try {

			BufferedReader returnReader = initiateHttpRequest( targetURL, contents, acceptLanguage );

			Hashtable variables = new Hashtable();

			String line = null;

			int delimitingMarker = 0;

			if( returnReader != null ) {

				while( ( line = returnReader.readLine() ) != null ) {

					// Lines with no "=", or with "=" at index 0, are skipped. The split is at the
					// first "=", so values may contain "=". Only the value is trimmed, and a
					// repeated key keeps its last value.
					if( ( delimitingMarker = line.indexOf( "=" ) ) > 0 ) {

						variables.put( line.substring(0, delimitingMarker), line.substring( delimitingMarker + 1 ).trim() );
					}
				}
				returnReader.close();

				// Null on any failure or missing reader; an empty table when the response has no
				// usable lines.
				returnValue = variables;
			}
		}
		catch( IOException e ) {

            e.printStackTrace();
		}
        catch (Throwable e) {
            e.printStackTrace();
        }

		return returnValue;
	}

	/**
	 * Post a dynamic action request as per the given request parameter,
	 * and return result in a Hashtable as (variableName, variableValue) pair.
	 * @param context String
	 * @param jSPRequestPath
	 * @param contextNode
	 * @param paramString
	 * @return Hashtable
	 */
	public static Hashtable dynamicAction( String context, String jSPRequestPath, String contextNode, String paramString, String acceptLanguage ) {

		String targetURL = AppletSupport.getJSPRequestPath( context, jSPRequestPath, contextNode );
		return AppletSupport.dynamicAction( targetURL, paramString, acceptLanguage );
	}

	public static int getExecutionStatus( Hashtable dynamicActionResult ) {

		// A null map, a missing or empty status, or an unmatched token all give UNKNOWN_EXCEPTION.
		// Matching is case-sensitive.
		int returnValue = UNKNOWN_EXCEPTION;

		if( dynamicActionResult != null ) {

			String executionStatus = (String)dynamicActionResult.get( "EXECUTION_STATUS" );

			if( executionStatus == null || executionStatus.length() == 0 )
				return UNKNOWN_EXCEPTION;

			if( executionStatus.equals( "EXECUTED" ) ) {

				returnValue = EXECUTED;
			}
			else
			if( executionStatus.equals( "BLOCKED" ) ) {

				returnValue = BLOCKED;
			}
			else
			if( executionStatus.equals( "WARNING" ) ) {

				returnValue = WARNING;
			}
			else
			if( executionStatus.equals( "SYSTEM_EXCEPTION" ) ) {

				returnValue = SYSTEM_EXCEPTION;
			}
			else
			if( executionStatus.equals( "APPLICATION_EXCEPTION" ) ) {

				returnValue = APPLICATION_EXCEPTION;
			}
			else
			if( executionStatus.equals( "LOGIN_FAILED" ) ) {

				returnValue = LOGIN_FAILED;
			}
			else
			if( executionStatus.equals( "TIMEOUT" ) ) {

				returnValue = TIMEOUT;
			}
			else
			if( executionStatus.equals( "DO_NOTHING" ) ) {

				returnValue = DO_NOTHING;
			}
			else
			if( executionStatus.equals( "RELOAD" ) ) {

				returnValue = RELOAD;
			}
			else {

				returnValue = UNKNOWN_EXCEPTION;
			}
		}

		return returnValue;
	}

	/**
	 * Double Byte Encoder.
	 * This method URL-encodes the given string.
	 * @param string A String expected to be encoded.
	 * @return Encoded String.
	 */
	public static String DoubleByteEncoder( String string ) {
        // Uses the platform default charset.
        return URLEncoder.encode(string);
	}
}
