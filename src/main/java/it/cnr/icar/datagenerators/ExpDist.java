/*
 * Returns mean times minus the natural log of a UniformDist.getValue() draw, redrawn while zero so
 * the log stays finite.
 */
package it.cnr.icar.datagenerators;

class ExpDist {
	private final UniformDist ran1;
	private final double mean;
	
	public ExpDist(){
		mean=1;
		ran1=new UniformDist();
	}
	
	public ExpDist(double mean){
		this.mean=mean;
		ran1=new UniformDist();
	}
	private double expdev(){
		double dum;
		do
			dum=UniformDist.getValue();
		while(dum==0);
		return -Math.log(dum);
	}
	
	public double getValue(){
		return mean*expdev();
	}
	
}
