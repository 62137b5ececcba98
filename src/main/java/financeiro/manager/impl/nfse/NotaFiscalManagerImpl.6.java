package financeiro.manager.impl.nfse;
import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

    /**
     * Appends one RPS block to linhas, opened by INCLUIRRPS and closed by SALVARRPS. If the
     * tomador has no usable name it throws GenericException, and every line added before that
     * point stays in linhas.
     */
    private void incluirRps(NotaFiscal nf, Usuario usuario, NotaFiscalEmpresa empresa, final List<String> linhas, final SimpleDateFormat sdff, NotaFiscalEmpresaSerie serie)
            throws GenericException, RemoteException {

        linhas.add("INCLUIRRPS");

        NotaFiscalServico nfServico = new NotaFiscalServico();
        nfServico.setIdNotaFiscalServico(nf.getIdNotaFiscalServico());// Supostamente, sempre existir

        nfServico = (NotaFiscalServico) findByPrimaryKey(nfServico, usuario);

        if(Validate.eq(empresa.getIncluirValorTributoMunicipalAproximado(), 1))
            linhas.add("ValorAproximadoTributoMunicipal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoMunicipalAproximado()));
        if(Validate.eq(empresa.getIncluirValorTributoFederalAproximado(), 1))
            linhas.add("ValorAproximadoTributoFederal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoFederalAproximado()));

        // For Irece these zero lines come first. The DescontoIncondicionado block further down is
        // skipped for Irece, so the zero here is the only value sent under that key.
        if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
            linhas.add("AliquotaPIS=0.00");
            linhas.add("AliquotaCOFINS=0.00");
            linhas.add("AliquotaINSS=0.00");
            linhas.add("AliquotaIR=0.00");
            linhas.add("AliquotaCSLL=0.00");
            linhas.add("ValorPIS=0.00");
            linhas.add("ValorCOFINS=0.00");
            linhas.add("ValorINSS=0.00");
            linhas.add("ValorIR=0.00");
            linhas.add("ValorCSLL=0.00");
            linhas.add("OutrasRetencoes=0.00");
            linhas.add("DescontoIncondicionado=0.00");
            linhas.add("DescontoCondicionado=0.00");
            linhas.add("ValorDeducoes=0.00");
        }

        linhas.add("IdIntegracao=" + nf.getIdNotaFiscal());
        linhas.add("IdRps=");

        // The NumeroRps key is always written. It gets an empty value when the nota has no RPS
        // number.
        if (Validate.isNullOrEmpty(nf.getNumeroRps())) {
            linhas.add("NumeroRps=");
        } else {
            linhas.add("NumeroRps=" + nf.getNumeroRps());
        }

        // For Irece, @DtVencimento is the emission date in dd/MM/yyyy. DataVencimento below uses
        // the same date in yyyy-MM-dd HH:mm:ss.
        if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
            linhas.add("@FormaPgto=1"); //Forma de pagamento 01-Dinheiro | 02-Cheque | 03-Cartão
            linhas.add("@DtVencimento=" + new SimpleDateFormat("dd/MM/yyyy").format(nf.getDataEmissao()));
        }

        linhas.add("IncentivoFiscal=" + empresa.getIncentivoFiscal());
        linhas.add("SerieRps=" + serie.getSerie());
        linhas.add("TipoRps=" + empresa.getTipoRps());

        linhas.add("DataEmissao=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));
        // The due date is always the emission date.
        linhas.add("DataVencimento=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));

        if (Validate.eq(empresa.getHabilitarDataCompetencia(), 1)) {
            linhas.add("Competencia=" + sdff.format(nf.getDataCompetencia()));
        }

        linhas.add("OptanteSimplesNacional=" + empresa.getOptanteSimplesNacional());
        linhas.add("IncentivadorCultural=" + empresa.getIncentivadorCultural());

        linhas.add("SituacaoNota=1"); // 1-Normal ou 2-Cancelada

        // Regime 9 is sent as an empty value. Any other code is sent as is.
        if(empresa.getRegimeEspecialTributacao() == 9)
            linhas.add("RegimeEspecialTributacao=");
        else
            linhas.add("RegimeEspecialTributacao=" + empresa.getRegimeEspecialTributacao()); // 1-6

        // For Ponta Grossa a non-null, non-negative unconditional discount is taken off the
        // services value. Example: 1000.00 with a 50.00 discount gives 950.00. A zero discount
        // leaves the value unchanged, and a negative one is ignored.
        double valorServicos = nf.getValorServicos();
        if (Validate.eq(empresa.getConfigCidadePontaGrossa(), 1)) {
            if(nf.getValorDescontoIncondicionado() != null && nf.getValorDescontoIncondicionado() >= 0.0)
                valorServicos = FinanceiroUtil.subtrai(valorServicos, nf.getValorDescontoIncondicionado(), 2);
        }
        linhas.add("ValorServicos=" + NotaFiscalUtil.formataValorNfse(valorServicos));
        linhas.add("BaseCalculo=" + NotaFiscalUtil.formataValorNfse(nf.getValorBaseCalculo()));

        // NaoIncluirValorDeducoes takes precedence. Next, for Cascavel with a known ISS, the ISS
        // is added to the deductions and null deductions count as 0. Example: ISS 20.00 plus
        // deductions 30.00 gives 50.00.
        if (Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) {
            linhas.add("ValorDeducoes=0");
        } else if (Validate.eq(empresa.getConfigCidadeCascavelValorDeducao(), 1) && nf.getValorIss() != null) {
            Double valorDeducoes = nf.getValorDeducoes() == null ? 0 : nf.getValorDeducoes();
            valorDeducoes = FinanceiroUtil.soma(nf.getValorIss(), valorDeducoes, 2);
            linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(valorDeducoes));
        } else {
            linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(nf.getValorDeducoes()));
        }

        // This starts again from the gross services value and applies the same Ponta Grossa rule
        // as above, so both lines get the same net value.
        double valorLiquidoNfse = nf.getValorServicos();
        // Pontagrossa precisa que o valor líquido seja o valor dos serviços menos o desconto
        // incondicionado.
        if (Validate.eq(empresa.getConfigCidadePontaGrossa(), 1)
                && nf.getValorDescontoIncondicionado() != null
                && nf.getValorDescontoIncondicionado() >= 0.0) {
            valorLiquidoNfse = FinanceiroUtil.subtrai(valorLiquidoNfse,
                    nf.getValorDescontoIncondicionado(), 2);
        }
        linhas.add("ValorLiquidoNfse=" + NotaFiscalUtil.formataValorNfse(valorLiquidoNfse));

        linhas.add("IssRetido=" + nf.getIssRetido());
        // The retained ISS value is sent only when IssRetido is 1 and deductions are not
        // suppressed. In every other case it is 0.
        if (Validate.eq(nf.getIssRetido(), 1)) {
            if (Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) {
                linhas.add("ValorISSRetido=0");
            } else {
                linhas.add("ValorIssRetido=" + NotaFiscalUtil.formataValorNfse(nf.getValorIss()));
            }
        } else {
            linhas.add("ValorISSRetido=0");
        }
        linhas.add("ValorIss=" + NotaFiscalUtil.formataValorNfse(nf.getValorIss(), 3));
        /*
         * 0 - Exigivel
         * 1 - Não incidência
         * 2 - Isenção
         * 3 - Exportação
         * 4 - Imunidade
         * 5 - Suspensão por Justiça
         * 6 - Suspensão por Procedimento
         */
        if (!Validate.eq(nf.get_exigibilidadeIssServico(), 0)) {
            linhas.add("ExigibilidadeIss=" + nf.get_exigibilidadeIssServico());
        }

        linhas.add("AliquotaISS=" + NotaFiscalUtil.formataValorNfse(nf.getAliquotaIss()));

        if (Validate.eq(empresa.getIncluirAliquotaTx2(), 1) && nf.getAliquota() != null) {
            linhas.add("@Aliquota=" + NotaFiscalUtil.formataValorNfse(nf.getAliquota().doubleValue()));
        }

        // A nonzero unconditional discount is written under two keys, DescontoIncondicionado and
        // @ValorDesconto. It is written only when configCidadeIrece is 0.
        if (nf.getValorDescontoIncondicionado() != null
                && nf.getValorDescontoIncondicionado().doubleValue() != 0
                && Validate.eq(empresa.getConfigCidadeIrece(), 0)) {

            linhas.add("DescontoIncondicionado=" + NotaFiscalUtil.formataValorNfse(nf.getValorDescontoIncondicionado()));
            linhas.add("@ValorDesconto=" + NotaFiscalUtil.formataValorNfse(nf.getValorDescontoIncondicionado()));
		}

		if (nf.getValorDescontoCondicionado() != null
				&& nf.getValorDescontoCondicionado().doubleValue() != 0) {
			linhas.add("DescontoCondicionado="
					+ NotaFiscalUtil.formataValorNfse(nf.getValorDescontoCondicionado()));
		}

		linhas.add("CodigoItemListaServico=" + nf.get_codigoItemListaServico());

		linhas.add("CodigoTributacaoMunicipio=" + nf.get_codigoTributacaoMunicipioServico());
		linhas.add("CodigoCnae="
				+ StringUtil.retiraFormatacao(Validate.isNullOrEmpty(nf.get_codigoCnaeServico()) ? ""
						: nf.get_codigoCnaeServico()));

		// Only the EQUIPLANO standard receives the sub-item code.
		if ("EQUIPLANO".equals(empresa.getPadraoNfse())) {
			linhas.add("CodigoSubItemListaServico=" + nf.get_codigoSubItemListaServico());
		}

		// The same service text, without accents, fills both DiscriminacaoServico and
		// DescricaoRPS.
		linhas.add("DiscriminacaoServico=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		linhas.add("DescricaoRPS=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		linhas.add("CodigoCidadePrestacao=" + empresa.get_codigoIbge());

		linhas.add("CpfCnpjPrestador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cnpjPrestador())));
		linhas.add("RazaoSocialPrestador=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));

		if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)){
			linhas.add("InscricaoMunicipalPrestador=" + nf.get_inscricaoMunicipalPrestador());
		} else {
			linhas.add("InscricaoMunicipalPrestador=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
		}

		linhas.add("MunicipioIncidencia=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));

		// CNPJ is used only when tipoPessoaTomador is exactly "JURIDICA". Any other value,
		// including null, sends the CPF.
		linhas.add("CpfCnpjTomador=" + ("JURIDICA".equals(nf.get_tipoPessoaTomador()) ? StringUtil.retiraFormatacao(nf.get_cnpjTomador())
				: StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cpfTomador()))));

		String nomeTomador = StringUtil.removeAcentos(nf.get_nomeTomador());

		// For JURIDICA the print name is used when it is non-empty after accent removal. Otherwise
		// the registered name is used.
		if ("JURIDICA".equals(nf.get_tipoPessoaTomador())) {
			nomeTomador = Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_nomeImpressaoTomador())) ? StringUtil.removeAcentos(nf.get_nomeTomador())
					: StringUtil.removeAcentos(nf.get_nomeImpressaoTomador());
		}

		// The tomador name is required. Without one the RPS block is left unfinished and the
		// exception propagates.
		if (Validate.isNullOrEmpty(nomeTomador)) {
			throw new GenericException("O tomador não possui um nome para ser atribuído a NFS-e.");
		}

		linhas.add("RazaoSocialTomador=" + nomeTomador);

		if ("JURIDICA".equals(nf.get_tipoPessoaTomador())) {
			linhas.add("InscricaoMunicipalTomador=" + (!Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador()))
                    ? StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador()) : ""));
        }
        linhas.add("EnderecoTomador=" + StringUtil.removeAcentos(nf.get_logradouroTomador()).trim());
        linhas.add("NumeroTomador=" + StringUtil.removeAcentos(nf.get_numeroEnderecoTomador()));
        linhas.add("ComplementoTomador=" + StringUtil.removeAcentos(nf.get_complementoTomador()));
        linhas.add("BairroTomador=" + StringUtil.removeAcentos(nf.get_bairroTomador()));

        if (!Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
            // The check is case-insensitive on the raw street text. Anything not starting with AV.
            // or AVENIDA falls back to Rua. Example: "Av. Brasil" gives Avenida, and "Travessa X"
            // gives Rua. The line is written only when a street is present.
            String tipoLogradouro = "Rua";

            if (nf.get_logradouroTomador().toUpperCase().startsWith("R.")
                    || nf.get_logradouroTomador().toUpperCase().startsWith("RUA")) {
                tipoLogradouro = "Rua";
            } else if (nf.get_logradouroTomador().toUpperCase().startsWith("AV.")
                    || nf.get_logradouroTomador().toUpperCase().startsWith("AVENIDA")) {
                tipoLogradouro = "Avenida";
            }

            linhas.add("TipoLogradouroTomador=" + tipoLogradouro);
        }

        linhas.add("TipoBairroTomador=BAIRRO");
        linhas.add("CodigoCidadeTomador=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadeTomador()) ? "" : nf.get_codigoIBGECidadeTomador()));
        // City and UF are joined with no separator. Example: "CURITIBA" + "PR" gives "CURITIBAPR".
        // The same idCidadeTomador check also gates UfTomador.
        linhas.add(
                "DescricaoCidadeTomador=" + (nf.get_idCidadeTomador() != null
                        ? (StringUtil.trim(StringUtil.removeAcentos(nf.get_cidadeTomador().toUpperCase())) + nf.get_siglaUfTomador())
                        : ""));

        if (nf.get_idCidadeTomador() != null) {
            linhas.add("UfTomador=" + nf.get_siglaUfTomador().toUpperCase());
        }

        // For Irece the RG, with its formatting stripped, fills both the municipal and the state
        // inscription.
        if (Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
            linhas.add("InscricaoMunicipalTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
            linhas.add("InscricaoEstadualTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
        }

        // Spaces are removed after trimming so that only digits remain.
        linhas.add("CepTomador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cepTomador())).replace(" ", ""));
        linhas.add("TelefoneTomador=" + StringUtil.trim(
                StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_telefoneTomador()), "")).replace(" ", ""));
        linhas.add("EmailTomador=" + (Validate.isNullOrEmpty(nf.get_emailTomador()) ? "" : nf.get_emailTomador()));

        linhas.add("RazaoSocialPrestador=" + StringUtil.removeAcentos(nf.get_nomeComercialPrestador()));
        linhas.add("EnderecoPrestador=" + StringUtil.removeAcentos(empresa.getLogradouro()) + ", "
                + empresa.getNumero() + ", " + empresa.getBairro() + ", CEP: " + empresa.getCep());
        linhas.add("TelefonePrestador="
                + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(empresa.getTelefone()), ""))
                .replace(" ", ""));
        linhas.add("EmailPrestador=" + (Validate.isNullOrEmpty(empresa.getEmail()) ? "" : empresa.getEmail()));
        linhas.add("CodigoCidadePrestador=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));


        // The nota is sent as a single item. The unit value equals the total services value and
        // the quantity is 1.
        linhas.add("ValorUnitarioServico=" + NotaFiscalUtil.formataValorNfse(nf.getValorServicos()));
        linhas.add("QuantidadeServicos=1");

        linhas.add("TipoTributacao=" + nf.get_tipoTributacaoServico());
        // A natureza of 0 is sent as an empty value.
        linhas.add("NaturezaTributacao=" + (nf.get_naturezaTributacaoServico() == 0 ? "" : nf.get_naturezaTributacaoServico()));



        if("DSF".equals(empresa.getPadraoNfse())) {

            String tributacao = "T";

            if (nf.get_tipoTributacaoServico() != null) {

                switch (nf.get_tipoTributacaoServico()) {

                    case 0:	tributacao = "T"; break; //TRIBUTAVEL
                    case 1:	tributacao = "C"; break; //CANCELADA
                    case 2: tributacao = "F"; break; //ENCERRADA
                    case 3: tributacao = "E"; break;
                    case 4: tributacao = "N"; break; //NAO TRIBUTAVEL
                    case 5: tributacao = "T"; break; // MICRO EMPREENDEDOR INDIVIDUAL
                    case 6: tributacao = "T"; break; //ESTIMADA
                    case 7: tributacao = "T"; break; //ESCRITORIO DE CONTABILIDADE
                    default: tributacao = "T"; break;
                }

                if (nf.get_naturezaTributacaoServico() != null) {

                    switch (nf.get_naturezaTributacaoServico()) {

                        case 1: tributacao = "H"; break; // imune
                        case 2: tributacao = "G"; break; // isenta
                        case 3: tributacao = "K"; break; // exigibilidade suspensa
                        case 4: tributacao = "N";
                        case 5: tributacao = "N";
                        default:;
                    }
                }
            }

            if(Validate.eq(empresa.getRegimeEspecialTributacao(), 5)) { //micro empreendor
                tributacao = "M";
            }

            // The DSF standard also receives the operation code.
            linhas.add("Operacao=" + nf.get_operacaoServico());

        }

        // The extra tx2 content is appended verbatim as one entry, after all generated fields and
        // before SALVARRPS.
        if (!Validate.isNullOrEmpty(nf.get_conteudoTx2Adicional())) {
            linhas.add(nf.get_conteudoTx2Adicional());
        }

        // This @Aliquota is the ISS rate times 100, rounded to 2 places. Example: 0.05 gives 5.00.
        // Locale.US forces a dot as the decimal separator.
        if (Validate.eq(nf.get_incluirItemListaServicoAdicional(), 1)) {
            linhas.add("@ItemListaServico=" + nf.get_codigoItemListaServico());
            if (nf.getAliquotaIss() != null) {
                double al = nf.getAliquotaIss();
                al = FinanceiroUtil.multiplica(al, 100, 2);
                linhas.add("@Aliquota=" + String.format(Locale.US, "%.2f", al));
            }
        }

        linhas.add("@PaisIncidencia=Brasil");
        linhas.add("@UFIncidencia=" + empresa.get_UFEstado());

        // Closes the block opened by INCLUIRRPS.
        linhas.add("SALVARRPS");

    }

    /**
     * Builds a new tx2 document for one nota with a withholding guide. The order is: the header
     * (format, standard, city, CNPJ, group), then the INCLUIR...SALVAR lot block, then the RPS
     * block.
     */
    private LinkedList<String> geraTx2ComGuiaRetencao(NotaFiscalServicoGateway configGateway, NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa, NotaFiscalEmpresaSerie serie, Usuario usuario) throws RemoteException, GenericException {
        final LinkedList<String> linhas = new LinkedList<String>();

        linhas.add("formato=tx2");
        linhas.add("padrao=TecnoNFSe");
        // The alternative city description takes precedence over the registered city. Both are
        // upper-cased.
        linhas.add("NomeCidade=" + (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ?
                empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase()));
        linhas.add("cnpj=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));
        linhas.add("grupo=" + configGateway.getSaasGrupo());

        linhas.add("INCLUIR");
        linhas.add("IdLote=");
        // The NumeroLote key is always written, and it is empty when there is no lot.
        if (Validate.isNullOrEmpty(nf.getLote())) {
            linhas.add("NumeroLote=");
        } else {
            linhas.add("NumeroLote=" + nf.getLote());
        }
        linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));

        // Flag 1 sends the municipal inscription exactly as stored. Otherwise its formatting is
        // stripped.
        if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
            linhas.add("InscricaoMunicipalRemetente=" + nf.get_inscricaoMunicipalPrestador());
        } else {
            linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
        }

        linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));
        // A lot always carries exactly one RPS, which matches the single incluirRpsComGuiaRetencao
        // call below.
        linhas.add("QuantidadeRps=1");
        linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
        linhas.add("Transacao=true");

        // This formatter is created per call and also passed on to the RPS block. SimpleDateFormat
        // keeps mutable state, so it is not kept in a field.
        final SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
        // Start and end both use the competence date, so the period covers a single day.
        linhas.add("DataInicio=" + sdff.format(nf.getDataCompetencia()));
        linhas.add("DataFim=" + sdff.format(nf.getDataCompetencia()));

        // Versao is omitted only when NaoIncluirVersao is 1.
        if (!Validate.eq(empresa.getNaoIncluirVersao(), 1)) {
            linhas.add("Versao=" + empresa.getVersao());
        }

        linhas.add("MetodoEnvio=WS");

        linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));
        linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(guia.getValorDeducoes()));
        // The base calculation total is the guide total without subtracting the guide deductions.
        linhas.add("ValorTotalBaseCalculo=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));

        linhas.add("SALVAR");

        incluirRpsComGuiaRetencao(nf, guia, empresa, linhas, sdff, serie);
        return linhas;
    }

}
