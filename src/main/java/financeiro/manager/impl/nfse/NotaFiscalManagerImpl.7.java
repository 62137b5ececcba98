package financeiro.manager.impl.nfse;

import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	/**
	 * Appends one RPS block, opened by INCLUIRRPS and closed by SALVARRPS, to the caller's list.
	 * If the tomador has no name it throws partway through, and the lines already added stay in
	 * the list.
	 */
	private void incluirRpsComGuiaRetencao(NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa,
			final List<String> linhas, final SimpleDateFormat sdff, NotaFiscalEmpresaSerie serie)
			throws GenericException {
		linhas.add("INCLUIRRPS");						
		
		linhas.add("IdRps=");
		linhas.add("IdIntegracao=" + nf.getIdNotaFiscal());
		
		// The key is always present; a null or empty RPS number gives an empty value.
		if(Validate.isNullOrEmpty(nf.getNumeroRps())) {
			linhas.add("NumeroRps=");
		} else {
			linhas.add("NumeroRps=" + nf.getNumeroRps());
		}		
		
		linhas.add("SerieRps=" + serie.getSerie());
		linhas.add("TipoRps=" + empresa.getTipoRps());
		// DataVencimento below uses this same emission date. Only Competencia uses the caller's
		// sdff format.
		linhas.add("DataEmissao=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));	
		linhas.add("OptanteSimplesNacional=" + empresa.getOptanteSimplesNacional());
		linhas.add("IncentivadorCultural=" + empresa.getIncentivadorCultural());
		linhas.add("SituacaoNota=" + "1");
		
		linhas.add("TipoTributacao=" + nf.get_tipoTributacaoServico());	
		// se = 0 nada devolve ...
		linhas.add("NaturezaTributacao=" + (nf.get_naturezaTributacaoServico().intValue() == 0 ? "" : nf.get_naturezaTributacaoServico()));
		
		// A value of 9 is sent as an empty value; any other value is sent as is. Because of
		// intValue(), the value must not be null.
		if(empresa.getRegimeEspecialTributacao().intValue() == 9) 
			linhas.add("RegimeEspecialTributacao=");
		else
			linhas.add("RegimeEspecialTributacao=" + empresa.getRegimeEspecialTributacao());		
		
		// ValorServicos, BaseCalculo and ValorUnitarioServico all come from the guia total.
		// QuantidadeServicos is fixed at 1, so the unit value equals the total.
		linhas.add("ValorServicos=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));		
				
		// deducoes ...
		if(Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) { 
			// This writes a bare "0", not the "0.00" used for the other zero amounts.
			linhas.add("ValorDeducoes=" + 0); 
		} else {
			linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(guia.getValorDeducoes()));
		}
		
		
		// enviando valores da guia para as linhas do rps ( convertendo valores nulos para 0 )
		linhas.add("ValorPis=" + (guia.getValorPis() != null && guia.getValorPis().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorPis()) : "0.00"));
		linhas.add("ValorCofins=" + (guia.getValorCofins() != null && guia.getValorCofins().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorCofins()) : "0.00"));
		linhas.add("ValorInss=" + (guia.getValorInss() != null && guia.getValorInss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorInss()) : "0.00"));
		linhas.add("ValorIr=" + (guia.getValorIrrf() != null && guia.getValorIrrf().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorIrrf()) : "0.00"));
		linhas.add("ValorCsll=" + (guia.getValorCsll() != null && guia.getValorCsll().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorCsll()) : "0.00"));
		
		// iss retido ...
		linhas.add("IssRetido=" + nf.getIssRetido());
		
		linhas.add("ValorIss=" + (guia.getValorIss() != null && guia.getValorIss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorIss()) : "0.00"));				
		
		if(Validate.eq(nf.getIssRetido(), 1)) {
			// The NaoIncluirValorDeducoes flag also zeroes the retained ISS. So ValorIssRetido
			// carries the guia's ISS only when IssRetido is 1 and that flag is not 1.
			if(Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) { 
				linhas.add("ValorIssRetido=" + 0); 
			} else {
				linhas.add("ValorIssRetido=" + NotaFiscalUtil.formataValorNfse(guia.getValorIss()));
			}
		} else {
			linhas.add("ValorIssRetido=" + 0);	
		}
		
		linhas.add("OutrasRetencoes=" + "0.00");		
				
		linhas.add("BaseCalculo=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));										
		
		linhas.add("ValorLiquidoNfse=" + NotaFiscalUtil.formataValorNfse(guia.getValorLiquido()));
		
		// descontos ...
		if(nf.getValorDescontoIncondicionado() != null && nf.getValorDescontoIncondicionado().doubleValue() != 0d) {
			// The unconditional discount is sent only when ConfigCidadeIrece equals 0, so the
			// Irecê configuration drops both discount lines.
			if(Validate.eq(empresa.getConfigCidadeIrece(), 0)) {
				linhas.add("DescontoIncondicionado=" + NotaFiscalUtil.formataValorNfse(nf.getValorDescontoIncondicionado()));
				linhas.add("@ValorDesconto="  + NotaFiscalUtil.formataValorNfse(nf.getValorDescontoIncondicionado()));	
			}					
		}			
					
		if(nf.getValorDescontoCondicionado() != null && nf.getValorDescontoCondicionado().doubleValue() != 0d) {
			linhas.add("DescontoCondicionado=" + NotaFiscalUtil.formataValorNfse(nf.getValorDescontoCondicionado()));
		}
		
		// valores percentuais ...
		// a partir da guia gerada ...
		linhas.add("AliquotaISS=" + (guia.getAliquotaIss() != null && guia.getAliquotaIss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaIss())   : "0.00") );
		linhas.add("AliquotaPIS=" + (guia.getAliquotaPis() != null && guia.getAliquotaPis().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaPis())  : "0.00"));
		linhas.add("AliquotaCOFINS=" + (guia.getAliquotaCofins() != null && guia.getAliquotaCofins().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaCofins())  : "0.00"));
		linhas.add("AliquotaINSS=" + (guia.getAliquotaInss() != null && guia.getAliquotaInss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaInss())  : "0.00"));
		linhas.add("AliquotaIR=" + (guia.getAliquotaIrrf() != null && guia.getAliquotaIrrf().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaIrrf())  : "0.00"));
		linhas.add("AliquotaCSLL=" + (guia.getAliquotaCsll() != null && guia.getAliquotaCsll().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaCsll())   : "0.00"));	

		// descricao do servico ...
		linhas.add("CodigoItemListaServico=" + nf.get_codigoItemListaServico());
		// A null or empty CNAE becomes "" before formatting is stripped.
		linhas.add("CodigoCnae=" + StringUtil.retiraFormatacao((Validate.isNullOrEmpty(nf.get_codigoCnaeServico()) ? "" : nf.get_codigoCnaeServico())));
		linhas.add("CodigoTributacaoMunicipio=" + nf.get_codigoTributacaoMunicipioServico());
		linhas.add("DiscriminacaoServico=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));				

		// PRESTADOR
		linhas.add("CodigoCidadePrestacao=" + empresa.get_codigoIbge());
		linhas.add("CpfCnpjPrestador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cnpjPrestador())));
		
		// A flag of 1 sends the registration exactly as stored, formatting included.
		if(Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
			linhas.add("InscricaoMunicipalPrestador=" + nf.get_inscricaoMunicipalPrestador());
		} else {
			linhas.add("InscricaoMunicipalPrestador=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
		}		
		
		linhas.add("RazaoSocialPrestador=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));				
		// A missing phone becomes "", and spaces are removed after trimming.
		linhas.add("TelefonePrestador=" + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(empresa.getTelefone()), "")).replace(" ", ""));
		linhas.add("EnderecoPrestador=" + StringUtil.removeAcentos(empresa.getLogradouro()) + ", " + empresa.getNumero() + ", " + empresa.getBairro() + ", CEP: " + empresa.getCep());

		// TOMADOR
		linhas.add("CpfCnpjTomador=" + ("JURIDICA".equals(nf.get_tipoPessoaTomador()) ? StringUtil.retiraFormatacao(nf.get_cnpjTomador()) : StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cpfTomador()))));		
			
		// Under the Irecê configuration, both municipal and state registration come from the RG
		// field. Otherwise only JURIDICA tomadores get InscricaoMunicipalTomador, and for anyone
		// else the key is left out.
		if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
			linhas.add("InscricaoMunicipalTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
			linhas.add("InscricaoEstadualTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
		} else if ("JURIDICA".equals(nf.get_tipoPessoaTomador())) {
			linhas.add("InscricaoMunicipalTomador=" + (!Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador())) ? StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador()) : ""));
		}		
		
		String nomeTomador = StringUtil.removeAcentos(nf.get_nomeTomador());
		
		// JURIDICA tomadores prefer the print name and fall back to the registered name when the
		// print name is empty.
		if("JURIDICA".equals(nf.get_tipoPessoaTomador())) {		
			nomeTomador = Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_nomeImpressaoTomador())) ? StringUtil.removeAcentos(nf.get_nomeTomador()) : StringUtil.removeAcentos(nf.get_nomeImpressaoTomador());	
		}
		
		if(Validate.isNullOrEmpty(nomeTomador)) {
			throw new GenericException("O tomador não possui um nome para ser atribuído a NFS-e.");
		}
		
		linhas.add("RazaoSocialTomador=" + nomeTomador);
		
		// aqui ele vai tentar identificar o tipo de logradouro ...
		if(!Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
			// Prefixes are matched case-insensitively. Anything that is neither "R."/"RUA" nor
			// "AV."/"AVENIDA" still falls back to "Rua". The key appears only when the street is
			// non-empty.
			String tipoLogradouro = "Rua"; // default
			
			if(nf.get_logradouroTomador().toUpperCase().startsWith("R.") || nf.get_logradouroTomador().toUpperCase().startsWith("RUA")) {
				tipoLogradouro = "Rua";
			} else if (nf.get_logradouroTomador().toUpperCase().startsWith("AV.") || nf.get_logradouroTomador().toUpperCase().startsWith("AVENIDA")) {
				tipoLogradouro = "Avenida";
			}			
			linhas.add("TipoLogradouroTomador=" + tipoLogradouro);
		}
				
		linhas.add("EnderecoTomador=" + StringUtil.removeAcentos(nf.get_logradouroTomador()).trim());
		linhas.add("NumeroTomador=" + StringUtil.removeAcentos(nf.get_numeroEnderecoTomador()));
		linhas.add("ComplementoTomador=" + StringUtil.removeAcentos(nf.get_complementoTomador()));
		linhas.add("TipoBairroTomador=" + "BAIRRO");
		linhas.add("BairroTomador=" + StringUtil.removeAcentos(nf.get_bairroTomador()));
		linhas.add("CodigoCidadeTomador=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadeTomador()) ? "" : nf.get_codigoIBGECidadeTomador()));
		// City and UF are joined with no separator, so "SALVADOR" and "BA" become "SALVADORBA".
		// Both this key's value and UfTomador depend on the city id being set.
		linhas.add("DescricaoCidadeTomador=" + (nf.get_idCidadeTomador() != null ? StringUtil.trim(StringUtil.removeAcentos(nf.get_cidadeTomador().toUpperCase())) + nf.get_siglaUfTomador() : ""));
		if(nf.get_idCidadeTomador() != null) linhas.add("UfTomador=" + nf.get_siglaUfTomador().toUpperCase());
		linhas.add("CepTomador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cepTomador())).replace(" ", ""));				
		linhas.add("TelefoneTomador=" + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_telefoneTomador()), "")).replace(" ", ""));
		linhas.add("EmailTomador=" + (Validate.isNullOrEmpty(nf.get_emailTomador()) ? "" : nf.get_emailTomador()));
		
		// Operacao is sent only for the DSF standard.
		if("DSF".equals(empresa.getPadraoNfse()))			
			linhas.add("Operacao=" + nf.get_operacaoServico());
		
		// Descrição da NFS-e
		linhas.add("DescricaoRPS=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		linhas.add("QuantidadeServicos=" + "1");
		linhas.add("ValorUnitarioServico=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));
			
		// The sub-item code is sent only for the EQUIPLANO standard.
		if("EQUIPLANO".equals(empresa.getPadraoNfse()))
			linhas.add("CodigoSubItemListaServico=" + nf.get_codigoSubItemListaServico());
		
		linhas.add("IncentivoFiscal=" + empresa.getIncentivoFiscal());
		// MunicipioIncidencia and CodigoCidadePrestador both come from the prestador's IBGE code.
		linhas.add("MunicipioIncidencia=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));
				
		if(Validate.eq(empresa.getHabilitarDataCompetencia(), 1)) {
			// The competence date must be set whenever this flag is 1.
			linhas.add("Competencia=" + sdff.format(nf.getDataCompetencia()));
		}
		
		// An exigibility of 0 leaves the key out entirely.
		if (!Validate.eq(nf.get_exigibilidadeIssServico(), 0)) {
			linhas.add("ExigibilidadeIss=" + nf.get_exigibilidadeIssServico());
		}
		
		linhas.add("CodigoCidadePrestador=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));
		linhas.add("EmailPrestador=" + (Validate.isNullOrEmpty(empresa.getEmail()) ? "" : empresa.getEmail()));	
		linhas.add("DataVencimento=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));
		
		if(Validate.eq(empresa.getIncluirValorTributoMunicipalAproximado(), 1)) {
			linhas.add("ValorAproximadoTributoMunicipal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoMunicipalAproximado()));
		}
		
		if(Validate.eq(empresa.getIncluirValorTributoFederalAproximado(), 1)) {
			linhas.add("ValorAproximadoTributoFederal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoFederalAproximado()));
		}
		
		// informações específicas da NFS-e da cidade de Irecê (BA)
		if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
			// forma de pagamento fixa 1
			linhas.add("@FormaPgto=1");
			// The Irecê due date is the emission date in dd/MM/yyyy form.
			linhas.add("@DtVencimento=" + new SimpleDateFormat("dd/MM/yyyy").format(nf.getDataEmissao())); 
		}
		
		// vamos apenas envia caso haja alguma aliquota relacionada ao prestador
		if(Validate.eq(empresa.getIncluirAliquotaTx2(), 1)) {
			// enviando aliquota
			if(nf.getAliquota() != null) {
				// When both the Tx2 flag and the extra-item flag are 1, @Aliquota is written
				// twice: once here from getAliquota() and again below from getAliquotaIss().
				linhas.add("@Aliquota=" + NotaFiscalUtil.formataValorNfse(nf.getAliquota().doubleValue()));
			}			
		}			
		
		if(!Validate.isNullOrEmpty(nf.get_conteudoTx2Adicional())) {
			// Extra Tx2 content is added verbatim as a single element, with no key prefix, before
			// the fixed @PaisIncidencia/@UFIncidencia lines.
			linhas.add(nf.get_conteudoTx2Adicional());
		}		
		
		if(Validate.eq(nf.get_incluirItemListaServicoAdicional(), 1)) {
			linhas.add("@ItemListaServico=" + nf.get_codigoItemListaServico());
			// deve ser um padrao ponto em vez de virgula
			linhas.add("@Aliquota=" + String.format(Locale.US, "%.2f", nf.getAliquotaIss()));
		}				
		
		linhas.add("@PaisIncidencia=Brasil");
		linhas.add("@UFIncidencia=" + empresa.get_UFEstado());
		
		// This must stay the last line, since it closes the block opened by INCLUIRRPS.
		linhas.add("SALVARRPS");						
	}
}
