/*
 * Supplies one result-handler type for each of the eight operations that FEAServicesService calls,
 * for code that receives outcomes through ResultHandler. Each handler is a non-static inner class
 * that stores its enclosing FEAServicesServiceAsync instance in owner. Its final onServiceResult
 * casts the inherited __result to the operation's result type and passes it to onResult, which
 * does nothing unless a subclass overrides it. The service path and namespace declarations match
 * FEAServicesService.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

import org.w3c.dom.Element;

class FEAServicesServiceAsync extends SoapWebService {

	public FEAServicesServiceAsync()
	{
		setUrl("/FEAWS/services");
	}
	
	/**
	 * Identical to FEAServicesService, so a change to the ns4 binding must be made in both
	 * classes.
	 */
	@Override
	protected void appendNamespaces(Element res)
	{
		res.setAttribute("xmlns:xsi",  "http://www.w3.org/2001/XMLSchema-instance");
		res.setAttribute("xmlns:xsd",  "http://www.w3.org/2001/XMLSchema");
		res.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		res.setAttribute("xmlns:ns4",  "http://nam/");
	}
	
	@Override
	protected String getNamespaces()
	{
		return " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n xmlns:ns4=\"http://nam/\" \r\n";
	}
	
	
	/**
	 * Non-static, so outside the service it is created through an instance, as service.new
	 * generateCertificateWithPaymentResultHandler().
	 */
	public class generateCertificateWithPaymentResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public generateCertificateWithPaymentResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		/**
		 * Final, so subclasses override onResult instead; __result must hold a String or null, or
		 * the cast throws ClassCastException.
		 */
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		/**
		 * Empty by default: a handler that does not override it drops the result.
		 */
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class eliminaResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public eliminaResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			// The one handler whose result is the whole EliminaResponse rather than a String.
			onResult((EliminaResponse)__result);
		}
		
		protected void onResult(EliminaResponse result)
		{
		} 
	}
	
		
	
	public class createUserResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public createUserResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class createUserByAppleResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public createUserByAppleResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class createUserWithoutPaymentResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public createUserWithoutPaymentResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class createUserEndTimeResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public createUserEndTimeResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class cryptResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public cryptResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		protected void onResult(String result)
		{
		} 
	}
	
		
	
	public class createUserWithPackageResultHandler extends ResultHandler
	{
		private FEAServicesServiceAsync owner;
	
		public createUserWithPackageResultHandler()
		{
			owner = FEAServicesServiceAsync.this;

		}
		
		@Override
		final protected void onServiceResult()
		{
			onResult((String)__result);
		}
		
		/**
		 * Override this to receive the createUserWithPackage string, as with the other String
		 * handlers above.
		 */
		protected void onResult(String result)
		{
		} 
	}
	
		
	
}
