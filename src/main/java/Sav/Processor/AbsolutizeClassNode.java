package Sav.Processor;

/**
 * Adds or removes the concept on nodes, depending on yes; bResult becomes true once any single
 * change reports true.
 */
class AbsolutizeClassNode extends NodeRecursion
{	boolean bResult;
	boolean yes;
	
	AbsolutizeClassNode(boolean yes, Node n0)throws java.io.IOException
	{	super(n0, 57, false);
		this.yes = yes;
		start();
	}
	
	AbsolutizeClassNode(boolean yes, Node n0, Node n, int category, int sense)throws java.io.IOException
	{	super(n0, n, category, sense, false);
		this.yes = yes;
		start();
	}
	
	void run(Node n0, Node n)throws java.io.IOException
	{	if(n0.deploy() == 0 || n.deploy() == 0)
			return;
		new Cycle(n0, n);
	}
	
	void run0(Node n0)throws java.io.IOException
	{	if(n0.deploy() == 0)
			return;
		new Cycle0(n0);
	}
	
	void start()throws java.io.IOException
	{	if(n == null || n == n0)
		{	run0(n0);
			return;
		}
		// Categories of 57 or more never run the paired walk.
		if(category >= 57 || !n0.correlates(n))
			return;
		run(n0, n);
	}
	
	class Cycle extends NodeCycle
	{
		Cycle(Node n0, Node n)throws java.io.IOException
		{	super();
			this.n0 = n0;
			this.n = n;
			start();
		}
		
		boolean init()throws java.io.IOException
		{	if(!n0.hasConcept() || !n.hasConcept(category))
				return true;
			if(absolute && (n.hasSign(PN.UPPER_NOTATION) || sense != PN.CONCEPTION))
				return true;	
			if(yes)
				bResult |= n0.clearConcept();
			else
				bResult |= n0.setConcept();
			return true;
		}
		
		void resume()throws java.io.IOException
		{	if(sense < 57)
				return;
			super.resume();
		}
	}
	
	class Cycle0 extends NodeCycle0
	{
		Cycle0(Node n0)throws java.io.IOException
		{	super();
			this.n0 = n0;
			start();
		}
		
		boolean init()throws java.io.IOException
		{	if(!n0.hasSign(PN.UPPER_NOTATION))
				return true;
			if(yes)
				bResult |= n0.clearConcept();
			else
				bResult |= n0.setConcept();
			return true;
		}
	}
}
