/*
 * Extends the Bradesco remittance layout so that each boleto detail record can be followed by a
 * split (rateio) record listing up to three beneficiary accounts. linhaDetalhe builds the parent
 * detail line and then appends the split line after a CRLF when one is produced. The split line
 * takes its beneficiaries from findRateiosByBoleto, which follows the boleto's enrollment
 * transactions to a physical unit and queries that unit's pass-through accounts. Each beneficiary
 * slot is a fixed-width block from linhaRateioBeneficiario. Building a split line increments the
 * inherited registro counter, so its sequence number comes right after the parent detail record's.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.basicos.UnidadeFisica;
import base.util.StringUtil;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.BoletoRateioConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class BradescoRemessaRateio extends BradescoRemessa {
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br=(BoletoRemessa) boleto;
		// The accounts are attached before the parent builds its line; linhaRateio below does not
		// read them and loads its beneficiaries separately.
		br.setRateioContas(findRateioContas(br));
		String line=super.linhaDetalhe(boleto, remessa, isRemessaAlteracao);
		String linhaRateio=linhaRateio(boleto, remessa);
		System.out.println(linhaRateio);
		// An empty split line means no beneficiaries, so only the parent line is returned, with no
		// trailing CRLF.
		if(!linhaRateio.isEmpty()){
			line+="\r\n";
			line+=linhaRateio;
		}
		return line;
	}

	

	/**
	 * Returns an empty list when the boleto has no rateio id or when the manager call throws,
	 * since the exception is only printed; otherwise the accounts come back ordered by brc.ordem.
	 */
	public ArrayList<BoletoRateioConta> findRateioContas(BoletoRemessa br) {
		ArrayList<BoletoRateioConta> rateioContas=new ArrayList<BoletoRateioConta>();
		if(br.getIdBoletoRateio()!=null){
			try {
				BoletoManager om=ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
				BoletoRateioConta conta=new BoletoRateioConta();
				conta.setIdBoletoRateio(br.getIdBoletoRateio());
				rateioContas=om.findByOthersFields(conta, null, "", " brc.ordem ", null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		return rateioContas;
	}



	public String linhaRateio(Object boleto, Remessa remessa) throws GenericException {
		BoletoRemessa br=(BoletoRemessa) boleto;
		ArrayList<BoletoRateioConta> rateioContas=findRateiosByBoleto(br);
		String line="";
		BoletoRateioConta brc1=null;
		BoletoRateioConta brc2=null;
		BoletoRateioConta brc3=null;
		// With two accounts, brc3 stays null and the third slot is filled with a padded empty
		// block, so the line always carries three slots.
		if(rateioContas!=null && rateioContas.size()>0){
			brc1=rateioContas.get(0);
			if(rateioContas.size()>1){
				brc2=rateioContas.get(1);
			}
			if(rateioContas.size()>2){
				brc3=rateioContas.get(2);
			}
			// With a one-character account check digit, the prefix is 43 positions, each
			// beneficiary block 117 and the sequence 6, giving 400 in total.
			line+="3";//1
			line+=""+StringUtil.lpad(br.getCarteira(),3,'0')+StringUtil.lpad(br.getAgencia(),5,'0')+StringUtil.lpad(br.getConta(),7,'0')+br.getDvConta();
			line+=StringUtil.lpad(br.getNossoNumero(), 11,'0');//11
			line+=StringUtil.lpad(br.getDigitoVerificador(),1,'0');//1
			line+="1";
			line+="1";
			line+=StringUtil.lpad(" ",12,' ');//12
			line+=linhaRateioBeneficiario(brc1);
			line+=linhaRateioBeneficiario(brc2);
			line+=linhaRateioBeneficiario(brc3);
			// The counter moves only when a split line is actually written.
			registro++;
			line+=StringUtil.lpad(String.valueOf(registro),6,'0');
			return line;
		}
		return line;
	}
	
	@Override
	public String getPossuiRateio(BoletoRemessa br){
		// Every boleto is flagged "R" here, whatever its data.
		return "R";
	}

	/**
	 * A null brc still yields a full block: fixed prefix, padded empty numeric fields, a blank
	 * name and a zero installment.
	 */
	public String linhaRateioBeneficiario(BoletoRateioConta brc){
		String line="237";
		String agencia=brc!=null && brc.getAgencia()!=null?brc.getAgencia():"";
		line+=StringUtil.lpad(agencia,5,'0');
		String dvAgencia=brc!=null && brc.getDvAgencia()!=null?brc.getDvAgencia():"";
		line+=StringUtil.lpad(dvAgencia,1,'0');
		String conta=brc!=null && brc.getConta()!=null?brc.getConta():"";
		line+=StringUtil.lpad(conta,12,'0');
		String dvConta=brc!=null && brc.getDvConta()!=null?brc.getDvConta():"";
		line+=StringUtil.lpad(dvConta,1,'0');
		if(brc!=null && brc.getPercentual()!=null){
			// Percentual 25.5 formats as "25.500" (or "25,500" under a comma locale); stripping
			// the separator gives "25500", which is left-padded to 15 digits.
			line+=StringUtil.lpad( String.format("%.3f", brc.getPercentual()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			line+=StringUtil.lpad("0", 15, '0');
		}
		String titular=brc!=null && brc.getTitular()!=null?brc.getTitular():"";
		line+=StringUtil.rpad(StringUtil.removeAcentos(titular).toUpperCase(), 40, ' ');
		line+=StringUtil.rpad("", 31, ' ');
		String parcela=brc!=null?"1":"";
		line+=StringUtil.lpad(parcela, 6, '0');
		String qtdDias=brc!=null && brc.getQtdDiasCredito()!=null?brc.getQtdDiasCredito().toString():"";
		line+=StringUtil.lpad(qtdDias, 3, '0');
		return line;
	}
	
	@Override
	public boolean validaRemessaRateio(){
		return true;
	}
	/**
	 * Returns null if a step other than a manager call throws, including when no physical unit
	 * matches; a manager call failure is thrown as a GenericException. linhaRateio treats null as
	 * no beneficiaries.
	 */
	public ArrayList<BoletoRateioConta> findRateiosByBoleto(BoletoRemessa boleto) throws GenericException {
		try {
			BoletoManager om=ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			Transacao t=new Transacao();
			t.setIdBoletoAtivo(boleto.getIdBoleto());
			t.setTipoReferencia(Transacao.MATRICULA);
			ArrayList<Transacao> ts=om.findByOthersFields(t,null);
			// The idUnidadeFisica values of the matching transactions are joined with commas for
			// the IN clause.
			String idsUf=StringUtil.commafyIds(ts, "idUnidadeFisica");
			
			String where=" uf.id_unidade_fisica in ("+idsUf+")  ";
			ArrayList<UnidadeFisica> ufs=(ArrayList<UnidadeFisica>) om.findByOthersFields(new UnidadeFisica(), null, where,null,null);
			// Only the first matching physical unit decides the beneficiaries.
			UnidadeFisica uf=ufs.get(0);
			// The query returns the constant 1 as qtd_dias_credito, which linhaRateioBeneficiario
			// writes as "001".
			String query="SELECT rc.agencia, rc.agencia_dv as dv_agencia, rc.conta, rc.conta_dv as dv_conta, rpc.percentual, p.nome titular, 1 qtd_dias_credito "+
"FROM tb_repasse_polo_conta rpc  "+
"JOIN tb_repasse_conta rc ON rc.id_repasse_conta = rpc.id_repasse_conta "+
"JOIN tb_perfil p on p.id_perfil = rc.id_perfil " +
"WHERE rpc.id_unidade_fisica = '"+ufs.get(0).getIdUnidadeFisica()+"' ";
		return om.searchByQuery(query, BoletoRateioConta.class, null);
		} catch (RemoteException e) {
			throw new GenericException(e);
		} catch (GenericException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
}
