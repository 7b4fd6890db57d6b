package com.melvirel.applicationserver.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts SOAP envelopes to the three services as TomEE deploys them from the classpath.
 */
public class WebservicesTest
{
	/** Defines the embedded server the services run in. */
	private static Container container;

	/** Defines the status code of the last call. */
	private int status;

	/**
	 * Stands in for the hosting server: sets the organization name on every request, and no id.
	 */
	@WebFilter("/*")
	public static class OrganizationFilter implements Filter
	{
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
		{
			request.setAttribute("com.melvirel.organization.name", "Acme & Sons");
			chain.doFilter(request, response);
		}
	}

	/**
	 * Starts the server on a random port with the classpath deployed as a web app.
	 */
	@BeforeClass
	public static void start()
	{
		container = new Container(new Configuration().randomHttpPort()).deployClasspathAsWebApp();
	}

	/**
	 * Stops the server.
	 */
	@AfterClass
	public static void stop()
	{
		container.close();
	}

	/**
	 * Posts a SOAP envelope holding the given body content.
	 * 
	 * @param path
	 * 			The service's address below the server root.
	 * @param body
	 * 			The content of the SOAP body.
	 * @return	The response's text; its status is left in {@link #status}.
	 * @throws IOException
	 * 			Thrown if the call fails.
	 */
	private String post(String path, String body) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + container.getConfiguration().getHttpPort() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
					+ "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
		{
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * The echo service answers with the payload it was sent.
	 */
	@Test
	public void echoReturnsPayload() throws IOException
	{
		String payload = "<q:order xmlns:q=\"urn:test\"><q:item count=\"3\">tea &amp; cake</q:item></q:order>";
		String response = post("/webservices/EchoWebservice", payload);
		assertEquals(200, status);
		assertTrue(response, response.contains(payload));
	}

	/**
	 * The context service lists both attributes, with the value the server set and empty where it set none.
	 */
	@Test
	public void contextListsRequestAttributes() throws IOException
	{
		String response = post("/Context", "<ignored xmlns=\"urn:test\">not echoed</ignored>");
		assertEquals(200, status);
		assertTrue(response, response.contains("<Response xmlns=\"wjg.example.com\">"
				+ "<Attribute name=\"com.melvirel.organization.name\">Acme &amp; Sons</Attribute>"
				+ "<Attribute name=\"com.melvirel.organization.id\"/></Response>"));
		assertFalse(response, response.contains("not echoed"));
	}

	/**
	 * The fault service answers every call with a SOAP fault.
	 */
	@Test
	public void faultAnswersFault() throws IOException
	{
		String response = post("/Fault", "<q:any xmlns:q=\"urn:test\"/>");
		assertEquals(500, status);
		assertTrue(response, response.contains("<soap:Fault>"));
	}
}
