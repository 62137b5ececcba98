/*
 * Builds bank remittance files from a fixed frame. gerarArquivoRemessa and
 * gerarArquivoRemessaCancelamento put an optional header, one detail record per boleto and a
 * footer into the arquivo field, then write it to disk in ISO-8859-1. Subclasses supply the record
 * layouts through the abstract methods and may enable optional behaviour by overriding the hooks
 * that return defaults. getSequencialRemessa advances a remittance counter and stores it through
 * the given ObjectManager.
 */
package financeiro.boleto.remessa;

import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.jboleto.remessa.Remessa;
import org.jboleto.remessa.RemessaInstrucao;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public abstract class AbstractArquivoRemessa {

	/**
	 * Carriage return plus line feed, appended after the header and after each detail record; this
	 * class appends nothing after the footer.
	 */
	protected final String QUEBRA_LINHA = "\r\n";
	/**
	 * Holds the whole file text. It is reset and rebuilt on each generation call, so it only
	 * reflects the most recent file.
	 */
	protected String arquivo = "";

	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		if (file == null) {
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}

		if (boletos == null) {
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		arquivo = "";
		
		if (utilizaHeader())
			arquivo += header(remessa) + QUEBRA_LINHA;
		for (Object object : boletos) {
			arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao) + QUEBRA_LINHA;
		}
		arquivo += footer(remessa);
		
		// An IOException is printed and reported to the caller as a GenericException.
		FileWriter out = null;
		try {
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
			out.write(arquivo);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		} finally {
			if (out != null)
				try { out.close(); } catch (IOException e) { }
		}
		
		
	}
	
	/**
	 * Follows the same steps as gerarArquivoRemessa, except that each detail record comes from
	 * linhaDetalheCancelamento.
	 */
	public void gerarArquivoRemessaCancelamento(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		if (file == null) {
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}

		if (boletos == null) {
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		arquivo = "";
		
		if (utilizaHeader())
			arquivo += header(remessa) + QUEBRA_LINHA;
		for (Object object : boletos) {
			arquivo += linhaDetalheCancelamento(object, remessa, isRemessaAlteracao) + QUEBRA_LINHA;
		}
		arquivo += footer(remessa);
		
		FileWriter out = null;
		try {
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
			out.write(arquivo);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		} finally {
			if (out != null)
				try { out.close(); } catch (IOException e) { }
		}
		
		
	}
	
	public boolean validaRemessaRateio(){
		return false;
	}
	
	public abstract String header(Remessa remessa) ;
	
	public abstract Boolean utilizaHeader() ;
	
	public abstract String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao)  throws GenericException;
	
	public abstract String footer(Remessa remessa);
	
	/**
	 * Returns null unless a subclass overrides it, together with permiteGerarRemessaCancelamento.
	 */
	public String linhaDetalheCancelamento(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		return null;
	}
	
	public Boolean permiteGerarRemessaCancelamento() {
		return false;
	}

	public abstract Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException;
	
	/**
	 * Splits on '#' and strips every CR and LF from each piece, so "MULTA\r\n#JUROS" gives the
	 * instructions "MULTA" and "JUROS". A null string yields an empty list, and String.split drops
	 * trailing empty pieces, so "A#" gives one instruction.
	 */
	public ArrayList<IInstrucao> getInstrucoes(String strInstrucoes) throws GenericException{
		ArrayList<IInstrucao> instrucoes = new ArrayList<IInstrucao>();
		
		if (strInstrucoes != null)
		{
			String[] strs = strInstrucoes.split("#");
			for (int i = 0; i < strs.length; i++)
			{
				String instrucao = strs[i];
				RemessaInstrucao ri = new RemessaInstrucao();
				ri.setInstrucao(instrucao.replaceAll("(\\r|\\n)", ""));
				instrucoes.add(ri);
			}
		}

		return instrucoes;
	}
	
	/**
	 * By default the address length check is off, and -1 is returned as the length.
	 */
	public boolean validarTamanhoEndereco() { return false; }
	public int tamanhoEndereco() {return -1; }
	
	/**
	 * Builds a run of tamanho spaces by padding an empty string, so brancos(3) gives three blanks.
	 */
	public String brancos(int tamanho) {
		return StringUtil.lpad("", tamanho, ' ');
	}

	/**
	 * When the method's flag equals 1, the counter is kept in a SequencialRemessaBanco row, and
	 * that row's id must be set or a GenericException is thrown. Otherwise sequencia3 on the
	 * method itself is used. In both cases the stored text is parsed, incremented, written back
	 * with om.update and returned, so a stored "41" returns 42 and stores "42".
	 */
	protected int getSequencialRemessa(Usuario usuario, MetodoRecebimento mr, ObjectManager om) throws GenericException, RemoteException {
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1))
			if (mr.getIdSequencialRemessaBanco() == null)
				throw new GenericException("Não há uma sequencia configurada para este método de recebimento");
		
		int seq = 0;
		
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)){
			SequencialRemessaBanco srb = new SequencialRemessaBanco();
			srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
			srb = om.findByOnlyPrimaryKey(srb, usuario);
			seq = Integer.parseInt(srb.getSequencialRemessa()); 
			seq++;
			srb.setSequencialRemessa(String.valueOf(seq));
			om.update(srb, usuario);
		}else{
			seq = Integer.parseInt(mr.getSequencia3());
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			om.update(mr, usuario);
		}
		return seq;
	}

	public String getCodigosAlteracaoRemessa() {
		return "";
	}

}
