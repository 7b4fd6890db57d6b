package com.melvirel.applicationserver.echo;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingType;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

/**
 * Webservice which adds attributes to the response that are retrieved from the context.
 */
@WebServiceProvider(serviceName = "Context")
@BindingType("http://schemas.xmlsoap.org/wsdl/soap/http")
@ServiceMode(Service.Mode.MESSAGE)
public class ContextWebservice implements Provider<SOAPMessage>
{
	/** Defines the web service context. */
	@Resource
	protected WebServiceContext context;
	
	@Override
	public SOAPMessage invoke(SOAPMessage request)
	{
		try
		{
			MessageFactory factory = MessageFactory.newInstance();
			SOAPMessage response = factory.createMessage();
			// The response is built fresh rather than from the request, so nothing the caller sent
			// is echoed back.
			SOAPBodyElement bodyElement = response.getSOAPBody().addBodyElement(
					new QName("wjg.example.com", "Response"));
			addAttribute(bodyElement, "com.melvirel.organization.name");
			addAttribute(bodyElement, "com.melvirel.organization.id");
			return response;
		}
		catch (SOAPException e)
		{
			// Provider.invoke cannot declare checked exceptions, so SOAP build failures are
			// wrapped as a runtime WebServiceException.
			throw new WebServiceException(e);
		}
	}

	/**
	 * Adds an attribute element with the value of the given name.
	 * 
	 * @param bodyElement
	 * 			The element to add the attribute to.
	 * @param name
	 * 			The attribute name.
	 * @throws SOAPException
	 * 			Thrown if the attribute cannot be added.
	 */
	private void addAttribute(SOAPBodyElement bodyElement, String name) throws SOAPException
	{
		SOAPElement attribute = bodyElement.addChildElement("Attribute");
		attribute.setAttribute("name", name);
		// The message context is fetched per call, because the injected context only holds one
		// while a request is being served.
		HttpServletRequest req = (HttpServletRequest) context.getMessageContext().get(MessageContext.SERVLET_REQUEST);
		Object attrObject = req.getAttribute(name);
		// A missing request attribute leaves the element empty but still named, so the response
		// always lists both names.
		if (attrObject != null)
		{
			attribute.addTextNode(attrObject.toString());
		}
	}
}
