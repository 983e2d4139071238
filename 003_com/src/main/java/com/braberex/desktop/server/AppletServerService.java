/*
 * Fetches the list of applet servers from a SOAP web service through Apache Axis, then fills in
 * each server's languages with a second operation on the same endpoint. fetchServers invokes the
 * server-list call, then invokes one call built by createLanguageCall once per server, passing
 * that server's id. Classes for return types and type mappings are resolved by name on first use
 * and cached in static fields that both methods share. Failures, checked or not, reach the caller
 * unwrapped through sneakyThrow.
 */
package com.braberex.desktop.server;

import java.net.URL;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.transport.http.HTTPTransport;

import app.strings.StringTable;

/**
 * Client for the applet server web service.
 */
public class AppletServerService 
{
	public AppletServerService()
	{
	}
	
	/**
	 * Download the list of servers from the server.
	 * 
	 * @return List of server.
	 */
	public final Vector fetchServers()
	{
		// Catching Throwable lets checked exceptions from URL parsing and the Axis calls leave
		// this method, which declares none, without being wrapped.
		try
		{
			// This entry is both the service location and, below, the transport endpoint;
			// createLanguageCall uses it the same way.
			URL url = new URL(StringTable.getString(4344));
			
			QName serviceName = new QName(
				StringTable.getString(4411), 
				StringTable.getString(4451));
			ServiceFactory factory = (ServiceFactory)ServiceFactory.newInstance();
			Service service = (Service)factory.createService(url, serviceName);
			Call call = (Call)service.createCall();

			QName portName = new QName(
				StringTable.getString(4411), 
				StringTable.getString(4479));
			call.setPortTypeName(portName);
			
			QName operatorName = new QName(
				StringTable.getString(4411), 
				StringTable.getString(4500));
			call.setOperationName(operatorName);

			call.setTransport(
				new HTTPTransport(
					StringTable.getString(4344),
					StringTable.getString(4512)
					));
			
			QName typeName = new QName(
				StringTable.getString(4411), 
				StringTable.getString(4549));
			// Each class field is resolved through classForName on first use and reused after
			// that; a missing class surfaces as NoClassDefFoundError.
			call.setReturnType(typeName, 
				serverArrayClass==null?(serverArrayClass=classForName(
					StringTable.getString(4573)
				)):serverArrayClass);
			
			
			// The server element type must be mapped before invoke, or the response cannot be
			// turned into BraberexAppletServer objects.
			call.registerTypeMapping(
				langServerClass==null?(langServerClass=classForName(
					StringTable.getString(4619)
				)):langServerClass, 
				new QName(
					StringTable.getString(4411), 
					StringTable.getString(4211)),
				serializerFactoryClass==null?(serializerFactoryClass=classForName(
					StringTable.getString(4662)
				)):serializerFactoryClass , 
				deserializerFactoryClass==null?(deserializerFactoryClass=classForName(
					StringTable.getString(4713)
				)):deserializerFactoryClass);

			// The call is invoked with an empty argument array, as it declares no parameters.
			BraberexAppletServer[] servers;
			 // The cast relies on the return class set above being the array class of
			 // BraberexAppletServer; a different type fails here with ClassCastException.
			 servers = (BraberexAppletServer[])call.invoke(new Object[] {});
			Vector vector = new Vector();
			
			// The language call is built once and invoked per server, so n servers cost n + 1
			// requests; an empty list returns an empty Vector without invoking it.
			Call callLang = createLanguageCall();
			for (int i = 0; i < servers.length; i++)
			{
				// The id goes as decimal text because the language call declares an xsd:string
				// parameter; id 7 is sent as "7".
				LanguageBraberexAppletServer langs[] = (LanguageBraberexAppletServer[])
					callLang.invoke(new Object[]{String.valueOf(servers[i].getIdBraberexAppletServer())});
				servers[i].setLangs(langs);
				vector.addElement(servers[i]);
			}
			return vector;
		}
		catch (Throwable e)
		{
			// sneakyThrow never returns; the throw keyword only tells the compiler that this path
			// ends.
			throw sneakyThrow(e);
		}
	}

  /**
   * Creates a call object to request the set of languages.
   *
   */
   public final Call createLanguageCall()
   {
     try
     {
        URL url = new URL(StringTable.getString(4344));
    
        QName serviceName = new QName(
            StringTable.getString(4411),
            StringTable.getString(4451));
        ServiceFactory factory = (ServiceFactory)ServiceFactory.newInstance();
        Service service = (Service)factory.createService(url, serviceName);
        Call call = (Call)service.createCall();

        QName portName = new QName(
            StringTable.getString(4411),
            StringTable.getString(4479));
        call.setPortTypeName(portName);

        QName operatorName = new QName(
            StringTable.getString(4411),
            StringTable.getString(4766));
        call.setOperationName(operatorName);

        call.setTransport(
            new HTTPTransport(
                StringTable.getString(4344),
                StringTable.getString(4512)
                ));

        // Uses the same serializer and deserializer factory classes, and their cached fields, as
        // the server mapping in fetchServers.
        call.registerTypeMapping(
            languageBeanClass==null?(languageBeanClass=classForName(
               StringTable.getString(4780)
            )):languageBeanClass,
            new QName(
               StringTable.getString(4411),
               StringTable.getString(4831)
              ),
            serializerFactoryClass==null?(serializerFactoryClass=classForName(
               StringTable.getString(4662)
             )):serializerFactoryClass ,
            deserializerFactoryClass==null?(deserializerFactoryClass=classForName(
              StringTable.getString(4713)
            )):deserializerFactoryClass);


        QName typeName = new QName(
            StringTable.getString(4411),
            StringTable.getString(4844));
        call.setReturnType(typeName,
           languageArrayClass==null?(languageArrayClass=classForName(
              StringTable.getString(4863)
            )):languageArrayClass);
        // Declares one unqualified input parameter of type xsd:string; fetchServers fills it with
        // the server id text.
        call.addParameter(new QName(StringTable.getString(4917)), XMLType.XSD_STRING ,
             ParameterMode.IN);
        return call;
     }
     catch (Throwable e)
     {
       throw sneakyThrow(e);
     }
  }
  
  //Class loading:
  static Class serverArrayClass;
  static Class langServerClass;
  static Class serializerFactoryClass;
  static Class deserializerFactoryClass;
  static Class languageBeanClass;
  static Class languageArrayClass;

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as its
   * cause, so the inline ternaries above need no try block.
   */
  private static final Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Rethrows any exception without wrapping it, even checked ones.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased, so the original Throwable is thrown as is; the return
    // type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
