package financeiro.manager.impl.nfse;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager)ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

	/**
	 * Builds the tx2 lines for one note, one entry per line. Throws GenericException when the
	 * note, its company, the company gateway or an active RPS series cannot be found.
	 */
	@Override
	public LinkedList<String> geraTx2(NotaFiscal nf,	Usuario usuario) throws RemoteException, GenericException {		
		
		//Valida se a Nota Fiscal foi informada
		if(nf == null || nf.getIdNotaFiscal() == null){
			throw new GenericException("Nenhuma nota fiscal informada.");
		}
		
		//Carregando a empresa da Nota Fiscal
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		try {
			empresa.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
			empresa = (NotaFiscalEmpresa)super.findByOnlyPrimaryKey(empresa, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		//Valida se a empresa foi informada
		if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
			throw new GenericException("Nenhuma Empresa da NFS-e informada.");
		}
		
		//Valida se um gateway foi configurado pra empresa
		if(empresa.getIdNotaFiscalServicoGateway() == null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		//Carregando as configurações necessárias sobre o gateway configurado para empresa					
		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		// Unlike the company and series lookups, errors from this lookup propagate to the caller.
		configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);
		
		//Valida se um gateway foi configurado pra empresa
		if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		//Carregando a série Rps da Nota Fiscal
		NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
		// The series is looked up by company and ACTIVE status, so inactive series are never used.
		serie.setStatus(Status.ATIVO);
		
		// Lookup errors are only printed. The null checks below decide whether to stop.
		try {
			serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			serie = (NotaFiscalEmpresaSerie)super.findByPrimaryKey(serie, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		//Valida se a série cadastrada e ativa foi informada
		if(serie == null || serie.getIdNotaFiscalEmpresaSerie() == null || serie.getSerie() == null){
			throw new GenericException("Nenhuma série Rps encontrada para Empresa da NFS-e informada.");
		}

		

		// A linked, active retention guide switches to a separate layout and returns early. A
		// missing or inactive guide falls through to the standard layout below.
		if(nf.getIdNotaFiscalGuiaRetencao()!=null) {
			NotaFiscalGuiaRetencao guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(nf.getIdNotaFiscalGuiaRetencao(), null);
			if(guia!=null && guia.getIdNotaFiscalGuiaRetencao()!=null) {
				return geraTx2ComGuiaRetencao(configGateway, nf, guia, empresa, serie, usuario);
			}
		}
		
		
		//Gerando as linhas do texto padrão tx2 (TecnoNfse)
		LinkedList<String> linhas = new LinkedList<String>();
		linhas.add("formato=tx2");
		linhas.add("cnpj=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));
		linhas.add("grupo=" + configGateway.getSaasGrupo());
		
		// The alternative city description, when filled, takes priority over the registered city.
		String labelCidade = !Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa() : empresa.get_cidade();
		linhas.add("NomeCidade=" + labelCidade.toUpperCase());
		
		linhas.add("padrao=TecnoNFSe");
		linhas.add("INCLUIR");
		linhas.add("IdLote=");
		
		// The key is still written with an empty value when there is no lot.
		if(Validate.isNullOrEmpty(nf.getLote())){
			linhas.add("NumeroLote=");
		}else{
			linhas.add("NumeroLote=" + nf.getLote());
		}
		
		linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));		
		linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));
	
		// A flag value of 1 sends the municipal registration exactly as stored.
		if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
			linhas.add("InscricaoMunicipalRemetente=" + nf.get_inscricaoMunicipalPrestador());
		} else {
			linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
		}

		linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
		
		linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(nf.getValorServicos()));

		// With the Cascavel flag set and ISS present, ISS is added to the deductions and rounded
		// to 2 places, e.g. deductions 10.00 + ISS 5.50 gives 15.50. A null deduction counts as 0.
		if (Validate.eq(empresa.getConfigCidadeCascavelValorDeducao(), 1)
				&& nf.getValorIss() != null) {
			Double valorTotalDeducoes = nf.getValorDeducoes() == null ? 0.0 : nf.getValorDeducoes().doubleValue();
			valorTotalDeducoes = FinanceiroUtil.soma(nf.getValorIss(), valorTotalDeducoes, 2);
			linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(valorTotalDeducoes));

		} else {
			linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(nf.getValorDeducoes()));

		}
		linhas.add("ValorTotalBaseCalculo="	+ NotaFiscalUtil.formataValorNfse(nf.getValorBaseCalculo()));
		// The file always carries exactly one RPS.
		linhas.add("QuantidadeRps=1");
		linhas.add("Transacao=true");

		// Versao is left out only when the flag equals 1.
		if (!Validate.eq(empresa.getNaoIncluirVersao(), 1)) {
			linhas.add("Versao=" + empresa.getVersao());
		}

		linhas.add("MetodoEnvio=WS");
		
		SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
		
		linhas.add("DataInicio=" + sdff.format(nf.getDataCompetencia()));
		linhas.add("DataFim=" + sdff.format(nf.getDataCompetencia()));
		
		linhas.add("SALVAR");
		
		// The RPS lines must come after SALVAR. They are appended to the same list.
		incluirRps(nf, usuario, empresa, linhas, sdff, serie);

		
		return linhas;
	}
}
