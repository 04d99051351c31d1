package it.cnr.icar.datagenerators;

class ExpDist {
	private final UniformDist ran1;
	private final double lambda;
	
	public ExpDist(){
		lambda=1;
		ran1=new UniformDist();
	}
	
	public ExpDist(double mean){
		lambda=mean;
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
		return lambda*expdev();
	}
	
}
