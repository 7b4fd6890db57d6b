/*
 * Message-mode SOAP provider whose invoke never returns a message: every call throws a
 * WebServiceException with no message or cause, so each request fails.
 */
package com.melvirel.applicationserver.echo;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingType;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

@WebServiceProvider(serviceName = "Fault")
@BindingType("http://schemas.xmlsoap.org/wsdl/soap/http")
@ServiceMode(Service.Mode.MESSAGE)
public class FaultWebservice implements Provider<SOAPMessage>
{
	@Override
	public SOAPMessage invoke(SOAPMessage message)
	{
		// The request message is never read.
		throw new WebServiceException();
	}
}
