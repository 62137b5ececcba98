/*
 * Manages NotaFiscalConsumidorAvulsa invoices: it saves them with computed totals, turns them into
 * the line-based TX2 text the gateway accepts, and moves each one through the gateway's states.
 * processar is the per-note step. Inside one transaction it reloads the note and queries the
 * gateway by idIntegracao, then transmits, maps the reply onto the note with
 * processaRetornoTecnoSpeed, or follows up with resolve, cancelar or descartar, and finally saves.
 * Every gateway call goes through a ManagerSaasService, and CSV replies are mapped onto
 * NFeConsulta by StringUtil.csvToObject. registrarLog is always called here with a null
 * transaction, so each log row commits on its own connection and survives a caller's rollback. The
 * fields nfeStatus, statusProcessamento and processando together decide which step processar takes
 * next.
 */
package financeiro.manager.impl.nfse;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.beansutils.FinanceiroUtil;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.basicos.Ambiente;
import base.persistencia.tables.basicos.Estado;
import base.persistencia.tables.basicos.Pais;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.http.RedirectFilter;
import base.util.mail.BaseEmailWrapper;
import base.util.validate.Validate;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.nfse.saas.beans.NFeConsulta;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsaLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorCartaCorrecao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.ws.rs.core.UriBuilder;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

@SuppressWarnings("unused")
public class NotaFiscalConsumidorAvulsaManagerImpl extends ObjectManagerImpl implements NotaFiscalConsumidorAvulsaManager{

	/**
	 * Shared by every caller and parsed with the day/month/year pattern. SimpleDateFormat keeps
	 * mutable parse state, so processaRetornoTecnoSpeed synchronizes on each instance before
	 * parsing.
	 */
	protected static final SimpleDateFormat SDF_DATA_AUTORIZACAO = new SimpleDateFormat("dd/MM/yyyy");
	protected static final SimpleDateFormat SDF_DATA_CANCELAMENTO = new SimpleDateFormat("dd/MM/yyyy");

	public NotaFiscalConsumidorAvulsaManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Transaction ownership depends on trxx. When it is null, the method opens, commits and closes
	 * its own transaction. When a transaction is passed in, it only inserts, and committing is
	 * left to the caller. A failure rolls back whichever transaction is in use, including one
	 * passed in by a caller, and is rethrown as GenericException.
	 */
	@Override
	public void registrarLog(NotaFiscalConsumidorAvulsa nota, String operacao, String descricao, String mensagemRetorno,
			String nfseStatusAnterior, String nfseStatusNovo, Usuario usuario, Transaction trxx)
			throws RemoteException, GenericException {
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			// The validations sit inside the try, so a missing note or user also goes through the
			// rollback and close path rather than leaking the new connection.
			if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
				throw new GenericException("Nenhuma NF-e informada.");
			}
			if (usuario == null || usuario.getIdUsuario() == null) {
				throw new GenericException("Nenhum Usuário informado.");
			}
			NotaFiscalConsumidorAvulsaLog log = new NotaFiscalConsumidorAvulsaLog();
			log.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
			log.setDadosBasicos(usuario, true);
			log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			log.setDescricao(descricao);
			log.setOperacao(operacao);
			log.setMensagemRetorno(mensagemRetorno);
			log.setNfeStatusAnterior(nfseStatusAnterior);
			log.setNfeStatusNovo(nfseStatusNovo);
			trxx.insert(log, usuario);
			// A caller-supplied transaction is never committed here, so the log row becomes
			// visible only when that caller commits.
			if (closeConnection) {
				trxx.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Each note in the list is copied together with its products, all inside one transaction, so a
	 * failure on any note rolls back every copy. An empty list skips the commit and only closes
	 * the connection. A null list fails on isEmpty and is rethrown as GenericException after
	 * rollback.
	 */
	@Override
	public void replicarNotas(ArrayList<NotaFiscalConsumidorAvulsa> notas, Usuario usuario)
			throws RemoteException, GenericException {
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			if (!notas.isEmpty()) {
				for (NotaFiscalConsumidorAvulsa nota : notas) {
					NotaFiscalProdutoAvulsa prod = new NotaFiscalProdutoAvulsa();
					prod.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
					// The source note's products are read within the same transaction before the
					// copy is inserted.
					ArrayList<NotaFiscalProdutoAvulsa> prods = findByOthersFields(prod, trxx, usuario);
					// The clone gets a fresh primary key and is reset to awaiting release, with
					// the same placeholder key "1" and number "99999999" that salvarNotaAvulsa
					// gives a new note.
					NotaFiscalConsumidorAvulsa notaNova = (NotaFiscalConsumidorAvulsa) nota.clone();
					notaNova.setIdNotaFiscalConsumidorAvulsa(getGen(notaNova, trxx));
					notaNova.setDadosBasicos(usuario, true);
					notaNova.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_AGUARDANDO);
					notaNova.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO);
					notaNova.setCodigoChaveAcesso("1");
					notaNova.setNumeroDocFiscal("99999999");
					notaNova.setDataEmissao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					notaNova.setMotivoCancelamento("");
					notaNova.setRetorno("");
					// A new idIntegracao from the sequence is required. The gateway queries filter
					// by idintegracao, and reusing the source value would make findByIdIntegracao
					// return the source note's record.
					Integer idIntegracao = QueryFactory.getGenerator().getGen("nfe_sequencia_idintegracao", trxx);
					notaNova.setIdIntegracao(idIntegracao.toString());
					trxx.insert(notaNova, usuario);
					for (NotaFiscalProdutoAvulsa pr : prods) {
						NotaFiscalProdutoAvulsa produtoNovo = (NotaFiscalProdutoAvulsa) pr.clone();
						produtoNovo.setIdNotaFiscalConsumidorAvulsa(notaNova.getIdNotaFiscalConsumidorAvulsa());
						// Each product copy is pointed at the new note id before it gets its own
						// key, so the copies belong only to the clone.
						produtoNovo.setIdNotaFiscalProdutoAvulsa(getGen(produtoNovo, trxx));
						produtoNovo.setDadosBasicos(usuario, true);
						trxx.insert(produtoNovo, usuario);
					}
				}
				trxx.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public LinkedList<String> geraTx2CartaCorrecao(NotaFiscalConsumidorAvulsa nf, NotaFiscalConsumidorCartaCorrecao carta, Usuario usuario) throws RemoteException, GenericException {

		// Builds the TX2 lines for a correction-letter event. Only notes whose nfeStatus is
		// NFE_AUTORIZADA may get one, because the event needs the access key and lote that
		// authorization stored.
		if (nf == null || nf.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma nota fiscal informada.");
		}

		if (carta == null || carta.getIdNotaFiscalConsumidorCartaCorrecao() == null) {
			throw new GenericException("Nenhuma Carta informada.");
		}

		if (!nf.getNfeStatus().equals(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA)) {
			throw new GenericException("Somente Notas Autorizadas podem emitir Carta de Correção");
		}

		NotaFiscalEmpresa emp = new NotaFiscalEmpresa();
		emp.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
		emp = super.findByOnlyPrimaryKey(emp, usuario);

		LinkedList<String> linhas = new LinkedList<String>();

		linhas.add("Documento=CCE");
		linhas.add("ChaveNota=" + nf.getCodigoChaveAcesso());
		// The event time is the letter's registration time, formatted as ISO 8601 with the zone
		// offset (for example a value ending in -03:00). A new formatter is created per call, so
		// no locking is needed.
		linhas.add("dhEvento=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(carta.getDataRegistro()));
		// Orgao comes from the issuing empresa's state code, not from the tomador.
		linhas.add("Orgao=" + emp.get_codigoInepEstado());
		linhas.add("SeqEvento=" + carta.getSequencia());
		linhas.add("Correcao=" + carta.getTexto());
		linhas.add("Lote=" + nf.getLote());

		return linhas;

	}

	@Override
	@SuppressWarnings("deprecation")
	public LinkedList<String> geraTx2(NotaFiscalConsumidorAvulsa nf, Usuario usuario) throws RemoteException, GenericException {

		// Assembles the full TX2 document for one note, one "key=value" entry per list element.
		// The header comes first, then each product between INCLUIRITEM and SALVARITEM, then the
		// totals, transport and payment groups. Optional groups are wrapped in INCLUIRPARTE and
		// SALVARPARTE, and the document ends with SALVAR. transmitir joins the list with CRLF
		// before sending.
		if (nf == null || nf.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma nota fiscal informada.");
		}

		// These are empty lookup keys. Each one is replaced by the row found through
		// findByOnlyPrimaryKey below.
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		Perfil perfilTrans = new Perfil();
		Perfil perfilTomador = new Perfil();
		NotaFiscalProdutoAvulsa produto = new NotaFiscalProdutoAvulsa();
		Estado estado = new Estado();
		Pais pais = new Pais();

		ArrayList<NotaFiscalProdutoAvulsa> produtos = new ArrayList<NotaFiscalProdutoAvulsa>();

		try {

			empresa.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);

			perfilTomador.setIdPerfil(nf.getIdPerfilTomador());
			perfilTomador = super.findByOnlyPrimaryKey(perfilTomador, usuario);

			// Without a transportadora, the id -9999 is used so the lookup still runs with a
			// non-null key. The transport block near the end is written only if that lookup yields
			// a profile with an id.
			perfilTrans.setIdPerfil(nf.getIdPerfilTransportadora() != null ? nf.getIdPerfilTransportadora().intValue() : -9999);
			perfilTrans = super.findByOnlyPrimaryKey(perfilTrans, usuario);

			produto.setIdNotaFiscalConsumidorAvulsa(nf.getIdNotaFiscalConsumidorAvulsa());
			produtos = super.findByOthersFields(produto, usuario);

			// The state comes from the tomador profile. The country is loaded only when that state
			// has one, otherwise pais stays an empty object and xPais_E15 falls back to the text
			// PAIS.
			estado.setIdEstado(perfilTomador != null ? perfilTomador.get_idEstado() : null);
			estado = super.findByOnlyPrimaryKey(estado, usuario);
			if (estado != null && estado.getIdPais() != null) {
				pais.setId_pais(estado.getIdPais());
				pais = super.findByOnlyPrimaryKey(pais, usuario);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}

		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new GenericException("Nenhuma Empresa da NF-e informada.");
		}

		if (perfilTomador == null || perfilTomador.getIdPerfil() == null) {
			throw new GenericException("Nenhuma Tomador da NF-e informado.");
		}

		// A gateway configuration is mandatory because it supplies the print format, the emission
		// type and the environment written in the header.
		if (empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Gateway não configurado para a empresa da nota fiscal");
		}

		NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
		config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		// The gateway row is read with a null user.
		config = findByOnlyPrimaryKey(config, null);

		if (config == null || config.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Gateway não configurado para a empresa da nota fiscal");
		}

		LinkedList<String> linhas = new LinkedList<String>();

		linhas.add("formato=tx2");

		// idintegracao is written only when present. It is the same value findByIdIntegracao later
		// filters on to find this note at the gateway.
		if (nf.getIdIntegracao() != null && !nf.getIdIntegracao().isEmpty()) {
			linhas.add("idintegracao=" + nf.getIdIntegracao());
		}

		linhas.add("INCLUIR");

		/** IDENTIFICAÇÃO DA TAG INFNFe **/
		linhas.add("Id_A03=0");
		linhas.add("versao_A02=4.00");
		linhas.add("cUF_B02=" + nf.get_codigoUF());
		// New and replicated notes carry the placeholder key "1" until processaRetornoTecnoSpeed
		// stores the key the gateway returns.
		if (nf.getCodigoChaveAcesso() != null) {
			linhas.add("cNF_B03=" + nf.getCodigoChaveAcesso());
		} else {
			linhas.add("cNF_B03=1");
		}
		// Without a naturezaOperacao, a fixed default description is used.
		if (nf.getNaturezaOperacao() != null && !nf.getNaturezaOperacao().isEmpty()) {
			linhas.add("natOp_B04=" + nf.getNaturezaOperacao());
		} else {
			linhas.add("natOp_B04=VENDA DE PRODUTO ADQ. DE TERCEIRO - PF E PJ NAO CONTRIBUI");
		}
		linhas.add("mod_B06=55");
		linhas.add("serie_B07=" + nf.getSerieDocFiscal());
		linhas.add("nNF_B08=" + nf.getNumeroDocFiscal());
		// The emission and exit date-times both use dataEmissao, formatted with the zone offset.
		linhas.add("DHEMI_B09=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(nf.getDataEmissao()));
		linhas.add("DHSAIENT_B10=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(nf.getDataEmissao()));
		if (nf.getTipoOperacao() != null) {
			linhas.add("tpNF_B11=" + nf.getTipoOperacao());
		} else {
			linhas.add("tpNF_B11=1");
		}

        // The NaN test widens the value to double. When unset, idDest defaults to 1.
        // salvarNotaAvulsa normally fills this from the first product's CFOP.
        if(nf.getIdentificadorLocalOperacao()!=null && !Double.isNaN(nf.getIdentificadorLocalOperacao())){
            linhas.add("idDest_B11a=" + nf.getIdentificadorLocalOperacao());
        } else{
            linhas.add("idDest_B11a=1");
        }
        linhas.add("cMunFG_B12="+nf.get_codigoMunicipio());

		// Print format and emission type come from the gateway configuration, with defaults 0 and
		// 1 when blank.
		if (config.getFormatoImpressaoDanfe() != null && !config.getFormatoImpressaoDanfe().isEmpty()) {
			linhas.add("tpImp_B21=" + config.getFormatoImpressaoDanfe());
		} else {
			linhas.add("tpImp_B21=0");
		}

		if (config.getTipoEmissaoNFe() != null && !config.getTipoEmissaoNFe().isEmpty()) {
			linhas.add("tpEmis_B22=" + config.getTipoEmissaoNFe());
		} else {
			linhas.add("tpEmis_B22=1");
		}

        linhas.add("cDV_B23=0");

		// 1: Produção / 2: Homologação
		if (!Ambiente.PRODUCAO.equals(config.getAmbiente())) {
			// Ambiente.PRODUCAO is the receiver of equals, so a configuration with a null ambiente
			// is also treated as non-production and gets 2.
			linhas.add("tpAmb_B24=2");
		} else {
			linhas.add("tpAmb_B24=1");
		}
		// finalidade defaults to 1. The values "2", "3" and "4" also add an NREF part carrying the
		// referenced note's access key.
		if (nf.getFinalidadeNfe() != null && !nf.getFinalidadeNfe().isEmpty()) {
			linhas.add("finNFe_B25=" + nf.getFinalidadeNfe());
		} else {
			linhas.add("finNFe_B25=1");
		}
		if (nf.getFinalidadeNfe() != null && (nf.getFinalidadeNfe().equals("4") || nf.getFinalidadeNfe().equals("3")
				|| nf.getFinalidadeNfe().equals("2"))) {
			linhas.add("INCLUIRPARTE=NREF");
			linhas.add("refNFe_BA02=" + nf.getCodigoChaveAcessoReferenciada());
			linhas.add("SALVARPARTE=NREF");
		}
		
		// Consumer-final, buyer-presence and emission-process indicators each fall back to a fixed
		// default when unset.
		if (nf.getConsumidorFinal() != null && !nf.getConsumidorFinal().isEmpty()) {
			linhas.add("INDFINAL_B25A=" + nf.getConsumidorFinal());
		} else {
			linhas.add("INDFINAL_B25A=1");
		}

		if (nf.getIndicadorPresencaComprador() != null) {
			linhas.add("INDPRES_B25B=" + nf.getIndicadorPresencaComprador());
		} else {
			linhas.add("INDPRES_B25B=1");
		}

		if (nf.getProcessoEmissao() != null) {
			linhas.add("procEmi_B26=" + nf.getProcessoEmissao());
		} else {
			linhas.add("procEmi_B26=0");
		}

		linhas.add("verProc_B27=1");
		linhas.add("");

		/** IDENTIFICAÇÃO DO EMITENTE **/
		linhas.add("CRT_C21=" + nf.get_codigoRegimeTributario());
		linhas.add("CNPJ_C02=" + StringUtil.retiraFormatacao(nf.get_cnpjEmitente()));
		linhas.add("xNome_C03=" + nf.get_nomeEmitente());
		// Blank emitter address fields get literal placeholder text ("nulo", "logradouro", "001",
		// "bairro", "999999999") so that no line is written with an empty value.
		if (nf.get_nomeFantasia() != null && !nf.get_nomeFantasia().isEmpty()) {
			linhas.add("xFant_C04=" + nf.get_nomeFantasia());
		} else {
			linhas.add("xFant_C04=nulo");
		}
		if (nf.get_logradouro() != null && !nf.get_logradouro().isEmpty()) {
			linhas.add("xLgr_C06=" + nf.get_logradouro());
		} else {
			linhas.add("xLgr_C06=logradouro");
		}
		if (nf.get_numero() != null && !nf.get_numero().isEmpty()) {
			linhas.add("nro_C07=" + nf.get_numero());
		} else {
			linhas.add("nro_C07=001");
		}
		if (nf.get_bairro() != null && !nf.get_bairro().isEmpty()) {
			linhas.add("xBairro_C09=" + nf.get_bairro());
		} else {
			linhas.add("xBairro_C09=bairro");
		}
		linhas.add("cMun_C10=" + nf.get_codigoMunicipio());
		linhas.add("xMun_C11=" + nf.get_municipio());
		linhas.add("UF_C12=" + nf.get_siglaUf());
		linhas.add("CEP_C13=" + StringUtil.retiraFormatacao(nf.get_cep()));
		// The emitter's country is always written as 1058/BRASIL, whatever the tomador's country.
		linhas.add("cPais_C14=1058");
		linhas.add("xPais_C15=BRASIL");
		if (nf.get_telefoneEmitente() != null && !nf.get_telefoneEmitente().isEmpty()) {
			linhas.add("fone_C16=" + StringUtil.retiraFormatacao(nf.get_telefoneEmitente()));
		} else {
			linhas.add("fone_C16=999999999");
		}
		linhas.add("IE_C17=" + StringUtil.retiraFormatacao(nf.get_inscricaoEstadual()));
		linhas.add("");

		/** IDENTIFICAÇÃO DO TOMADOR **/
		if (nf.getCodigoPais().equals("1058")) {
			// In the 1058 branch the tomador needs a CNPJ or, failing that, a CPF. With neither,
			// generation stops with GenericException and nothing is returned.
			if (nf.get_cnpjTomador() != null && !nf.get_cnpjTomador().isEmpty()) {
				linhas.add("CNPJ_E02=" + StringUtil.retiraFormatacao(nf.get_cnpjTomador()));
			} else if (nf.get_cpfTomador() != null && !nf.get_cpfTomador().isEmpty()) {
				linhas.add("CPF_E03=" + StringUtil.retiraFormatacao(nf.get_cpfTomador()));
			} else {
				throw new GenericException("CPF ou CNPJ do tomador não encontrados para gerar TX2");
			}
			linhas.add("IDESTRANGEIRO_E03A=");

			// Outside production, the tomador name is replaced by the fixed homologation text
			// whatever the real name is.
			if (!Ambiente.PRODUCAO.equals(config.getAmbiente())) {
				linhas.add("xNome_E04=NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
			} else {
				linhas.add("xNome_E04=" + nf.get_nomeTomador());
			}
			linhas.add("xLgr_E06=" + nf.get_logradouroTomador());
			linhas.add("nro_E07=" + nf.get_numeroTomador());
			linhas.add("xBairro_E09=" + nf.get_bairroTomador());
			linhas.add("cMun_E10=" + nf.get_codigoMunicipioTomador());
			linhas.add("xMun_E11=" + nf.get_municipioTomador());
			linhas.add("UF_E12=" + nf.get_UFTomador());
			linhas.add("CEP_E13=" + StringUtil.retiraFormatacao(nf.get_CEPTomador()));
			linhas.add("cPais_E14=1058");
			linhas.add("xPais_E15=BRASIL");
		} else {
			// For any other country code, no CNPJ or CPF line is written. The municipality, UF and
			// CEP are fixed values (9999999, EX, 00000000), and the country code and name come
			// from the note and the pais lookup.
			linhas.add("IDESTRANGEIRO_E03A=");
			if (!Ambiente.PRODUCAO.equals(config.getAmbiente())) {
				linhas.add("xNome_E04=NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
			}else {
				linhas.add("xNome_E04=" + nf.get_nomeTomador());
			}

			linhas.add("xLgr_E06=" + nf.get_logradouroTomador());
			linhas.add("nro_E07=" + nf.get_numeroTomador());
			linhas.add("xBairro_E09=" + nf.get_bairroTomador());
			linhas.add("cMun_E10=9999999");
			linhas.add("xMun_E11=" + nf.get_municipioTomador());
			linhas.add("UF_E12=EX");
			linhas.add("CEP_E13=00000000");
			linhas.add("cPais_E14=" + nf.getCodigoPais());
			linhas.add("xPais_E15=" + (pais.getDescricao()!=null ? pais.getDescricao() : "PAIS"));
		}
		// The tomador phone is taken from telefone, then from celular, then from the placeholder
		// 999999999.
		if (nf.get_telefoneTomador() != null && !nf.get_telefoneTomador().isEmpty()) {
			linhas.add("fone_E16=" + StringUtil.retiraFormatacao(nf.get_telefoneTomador()));
		} else if (nf.get_celularTomador() != null && !nf.get_celularTomador().isEmpty()) {
			linhas.add("fone_E16=" + StringUtil.retiraFormatacao(nf.get_celularTomador()));
		} else {
			linhas.add("fone_E16=999999999");
		}
		// indicadorIETomador is set by salvarNotaAvulsa: 9 for a FISICA profile, 1 when the
		// profile has an inscrição estadual, 2 otherwise. Only 1 writes the IE value.
		linhas.add("INDIEDEST_E16A=" + nf.getIndicadorIETomador());
		if (nf.getIndicadorIETomador().equals(1)) {
			linhas.add("IE_E17=" + StringUtil.retiraFormatacao(nf.get_inscricaoEstadualTomador()));
		} else {
			linhas.add("IE_E17=");
		}
		linhas.add("IM_E18A=");
		linhas.add("");
		linhas.add("email_e19=");
		linhas.add("");

		/** IDENTIFICAÇÃO DO RESPONSAVEL TECNICO **/
		linhas.add("CNPJ_GA02=");
		linhas.add("");

		for (NotaFiscalProdutoAvulsa prod : produtos) {
			/** Incluindo Dados do Item na Nota **/

			linhas.add("INCLUIRITEM");
			// The item number is the 1-based position found by indexOf, so the third product gets
			// nItem_H02=3.
			linhas.add("nItem_H02=" + (produtos.indexOf(prod) + 1));
			linhas.add("cProd_I02=" + prod.getCodigoProduto());// Codigo do Produto/Serviço

			// An empty GTIN is written as SEM GTIN. The same rule is applied to cEANTrib_I12
			// below.
			if (prod.getCodigoProdutoGTIN() != null && !prod.getCodigoProdutoGTIN().isEmpty()) {
				linhas.add("cEAN_I03=" + prod.getCodigoProdutoGTIN());
			} else {
				linhas.add("cEAN_I03=SEM GTIN");
			}

			linhas.add("xProd_I04=" + prod.getDescricao());
			linhas.add("NCM_I05=" + prod.getCodigoNCM());
			// Without a CEST code, the fixed value 0000000 is written. The relevance-scale flag
			// defaults to S.
			if (prod.getCodigoCEST() != null && !prod.getCodigoCEST().isEmpty()) {
				linhas.add("CEST_I05c=" + prod.getCodigoCEST());
			} else {
				linhas.add("CEST_I05c=0000000");

			}
			
			if (prod.getIndicadorEscalaRelevante() != null && !prod.getIndicadorEscalaRelevante().isEmpty()) {
				linhas.add("indEscala_I05d=" + prod.getIndicadorEscalaRelevante());
			} else {
				linhas.add("indEscala_I05d=S");

			}
			
			// The manufacturer CNPJ line is omitted entirely when empty rather than written blank.
			if(prod.getCnpjFabricante() != null && !prod.getCnpjFabricante().isEmpty()){
				linhas.add("CNPJFab_I05e=" + prod.getCnpjFabricante());				
			}
			

			linhas.add("CFOP_I08=" + prod.getCodigoCFOP());// Codigo Fiscal de Operações/Prestações

			// Commercial unit and quantity default to UN and 1. qCom is written as the raw value,
			// while qTrib below goes through formataValorNfe.
			if (prod.getUnidadeComercial() != null && !prod.getUnidadeComercial().isEmpty()) {
				linhas.add("uCom_I09=" + prod.getUnidadeComercial());
			} else {
				linhas.add("uCom_I09=UN");
			}
			if (prod.getQuantidadeComercial() != null) {
				linhas.add("qCom_I10=" + prod.getQuantidadeComercial());
			} else {
				linhas.add("qCom_I10=1");
			}

			// The commercial unit price and the taxable unit price are both taken from
			// valorUnitarioTributavel.
			linhas.add("vUnCom_I10a=" + NotaFiscalUtil.formataValorNfe(prod.getValorUnitarioTributavel()));
			linhas.add("vProd_I11=" + NotaFiscalUtil.formataValorNfe(prod.getValorTotal()));

			if (prod.getCodigoProdutoGTIN() != null && !prod.getCodigoProdutoGTIN().isEmpty()) {
				linhas.add("cEANTrib_I12=" + prod.getCodigoProdutoGTIN());
			} else {
				linhas.add("cEANTrib_I12=SEM GTIN");
			}
			if (prod.getUnidadeTributavel() != null && !prod.getUnidadeTributavel().isEmpty()) {
				linhas.add("uTrib_I13=" + prod.getUnidadeTributavel());
			} else {
				linhas.add("uTrib_I13=UN");
			}
			if (prod.getQuantidadeTributavel() != null) {
				linhas.add("qTrib_I14=" + NotaFiscalUtil.formataValorNfe(prod.getQuantidadeTributavel()));
			} else {
				linhas.add("qTrib_I14=1");
			}
			linhas.add("vUnTrib_I14a=" + NotaFiscalUtil.formataValorNfe(prod.getValorUnitarioTributavel()));

			// The whole freight is put on the first item only, and only when it is positive. The
			// totals section repeats the same amount in vFrete_W08.
			if (nf.getValorTotalFrete() != null && nf.getValorTotalFrete() > 0 && produtos.indexOf(prod) == 0) {
				linhas.add("vFrete_I15=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFrete()));
			}
			linhas.add("indTot_I17b=1");

			linhas.add("orig_N11=" + prod.getOrigemMercadoria());
			// ICMS detail depends on the country code and the regime. Code 1058 with empresa
			// regime "1" or "2" uses the CSOSN codes. Code 1058 with any other regime uses the CST
			// group. Any other country gets only CST 41.
			if (nf.getCodigoPais().equals("1058")) {
				if (empresa.getCodigoRegimeTributario().equals("1") || empresa.getCodigoRegimeTributario().equals("2")) {


					// CSOSN 101, 102, 103, 300 and 400 carry zero credit values. 201, 202 and 203
					// carry zeroed substitution fields. 500 and 900 carry only the code. Any other
					// code writes no CSOSN line at all.
					if(prod.getTributacaoICMS().equals("101") || prod.getTributacaoICMS().equals("102") || prod.getTributacaoICMS().equals("103") || prod.getTributacaoICMS().equals("300") || prod.getTributacaoICMS().equals("400")){
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());
						linhas.add("pCredSN_N29=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
						linhas.add("vCredICMSSN_N30=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
					} else if (prod.getTributacaoICMS().equals("201")) {
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());
						linhas.add("modBCST_N18=1");// Substit Tributaria - usar codigo 5
						linhas.add("vBCST_N21=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
						linhas.add("pICMSST_N22=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
						linhas.add("vICMSST_N23=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));

					} else if (prod.getTributacaoICMS().equals("202") || prod.getTributacaoICMS().equals("203")) {
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());
						// ICMSST
						linhas.add("modBCST_N18=1");// Substit Tributaria - usar codigo 5
						linhas.add("vBCST_N21=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
						linhas.add("pICMSST_N22=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));
						linhas.add("vICMSST_N23=" + NotaFiscalUtil.formataValorNfe(Double.valueOf(0.0)));

					} else if (prod.getTributacaoICMS().equals("500")) {
						// Para Simples Nacional ICMS com Substit Tributaria usar a letra S. N15 e N17 codigo 90
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());
					} else if (prod.getTributacaoICMS().equals("900")) {
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());

					}else if(prod.getTributacaoICMS().equals("101")){
						linhas.add("CSOSN_N12a=" + prod.getTributacaoICMS());
					}

				} else {

					// regime normal

					linhas.add("CST_N12=" + prod.getTributacaoICMS());
					// Any CST value reaches this branch unchecked. The lines below add a zero base
					// reduction only for 20 and 70.
					linhas.add("modBC_N13=" + prod.getModalidadeBaseCalculoICMS()); // pegando do produto a modalidade de calculo

					if (prod.getTributacaoICMS().equals("20") || prod.getTributacaoICMS().equals("70")) {

						linhas.add("pRedBC_N14=0.00");

					}

					// For CST 30, 40, 41, 50 and 60 this zeroes baseCalculoICMS on the caller's
					// note. That zero feeds vBCUFDest_NA03 below and is saved when processar
					// updates the note after transmitir.
					if (prod.getTributacaoICMS().equals("30") || prod.getTributacaoICMS().equals("40") || prod.getTributacaoICMS().equals("41") || prod.getTributacaoICMS().equals("50") || prod.getTributacaoICMS().equals("60")) {

						nf.setBaseCalculoICMS(0.0);

					}

					// The base and rate are always written. vICMS is skipped for CST 40, 41 and
					// 50.
					linhas.add("vBC_N15=" + NotaFiscalUtil.formataValorNfe(prod.getValorBaseCalculoICMS()));
					linhas.add("pICMS_N16=" + NotaFiscalUtil.formataValorNfe(prod.getAliquotaICMS()));

					if (!prod.getTributacaoICMS().equals("40") && !prod.getTributacaoICMS().equals("41") && !prod.getTributacaoICMS().equals("50")) {
						linhas.add("vICMS_N17=" + NotaFiscalUtil.formataValorNfe(prod.getValorICMS()));
					}
					
					//Fixando Substituicao tributaria pra 0, para evitar barulho pois só revendedores tem isso
					linhas.add("modBCST_N18=1");
					linhas.add("vBCST_N21=0.00");
					linhas.add("pICMSST_N22=0.00");
					linhas.add("vICMSST_N23=0.00");
					
					// The relieved-ICMS value is written only when it is positive.
					if(prod.getValorICMSDesonerado()!=null && prod.getValorICMSDesonerado()>0){
						linhas.add("VICMSDESON_N28A=" + NotaFiscalUtil.formataValorNfe(prod.getValorICMSDesonerado()));
					}
				}
			} else {
				linhas.add("CST_N12=41");
			}


			// The destination-state ICMS group needs all three conditions. consumidorFinal must
			// equal the string "1", idDest must be 2 and indIE must be 9, as set for a FISICA
			// tomador.
			if ("1".equals(nf.getConsumidorFinal()) && nf.getIdentificadorLocalOperacao().equals((Integer) 2) //Se for consumidor final e operação fora do Estado
					&& nf.getIndicadorIETomador().equals((Integer)9)) { //Se não possuir IE
				/** ICMS UF DESTINO **/
				linhas.add("");
				linhas.add("vBCUFDest_NA03="+NotaFiscalUtil.formataValorNfe(nf.getBaseCalculoICMS()));
				linhas.add("pFCPUFDest_NA05=0.00");
				linhas.add("pICMSUFDest_NA07="+NotaFiscalUtil.formataValorNfe(prod.getAliquotaICMS()));
				// The interstate rate is 7.00 only when the emitter is in RS, PR, SC, SP, RJ or MG
				// and the tomador's UF is in the second list. For example, SP to BA gives 7.00, SP
				// to RJ gives 12.00, and a BA emitter always gives 12.00.
				if (empresa.get_UFEstado().toUpperCase().matches("(RS|PR|SC|SP|RJ|MG)")) {
					if (perfilTomador.get_uf().toUpperCase().matches("(AM|RR|AP|PA|TO|RO|AC|MA|PI|CE|RN|PE|PB|SE|AL|BA|ES|MT|MS|GO)")) {
						linhas.add("pICMSInter_NA09=7.00");
					} else {
						linhas.add("pICMSInter_NA09=12.00");
					}
				} else {
					linhas.add("pICMSInter_NA09=12.00");
				}
				linhas.add("pICMSInterPart_NA11=100.00");
				linhas.add("vICMSUFDest_NA15=0.00");
				linhas.add("vICMSUFRemet_NA17=0.00");

			}

			// The IPI group is written only for a positive IPI value. Its CST is 49 when
			// tipoOperacao equals the string "0" and 50 otherwise.
			if (prod.getValorIPI() > 0) {


				/** INFORMAÇÕES DE IPI DO ITEM **/
				linhas.add("cEnq_O06=" + prod.getCodigoEnquadramentoIPI());
				if ("0".equals(nf.getTipoOperacao())) {
					linhas.add("CST_O09=49");
				} else {
					linhas.add("CST_O09=50");
				}
				linhas.add("vBC_O10=" + NotaFiscalUtil.formataValorNfe(prod.getValorBaseCalculoIPI()));
				linhas.add("pIPI_O13=" + NotaFiscalUtil.formataValorNfe(prod.getAliquotaIPI()));
				linhas.add("vIPI_O14=" + NotaFiscalUtil.formataValorNfe(prod.getValorIPI()));
			}

			/** INFORMAÇÕES DE PIS DO ITEM **/
			linhas.add("");
			// The PIS and COFINS groups are written for every item, with the values formatted by
			// formataValorNfe.
			linhas.add("CST_Q06=" + prod.getCodigoSituacaoPIS());
			linhas.add("vBC_Q07=" + NotaFiscalUtil.formataValorNfe(prod.getValorBaseCalculoPIS()));
			linhas.add("pPIS_Q08=" + NotaFiscalUtil.formataValorNfe(prod.getAliquotaPIS()));
			linhas.add("vPIS_Q09=" + NotaFiscalUtil.formataValorNfe(prod.getValorPIS()));

			/** INFORMAÇÕES DE COFINS DO PRODUTO **/
			linhas.add("");
			linhas.add("CST_S06=" + prod.getCodigoSituacaoCOFINS());
			linhas.add("vBC_S07=" + NotaFiscalUtil.formataValorNfe(prod.getValorBaseCalculoCOFINS()));
			linhas.add("pCOFINS_S08=" + NotaFiscalUtil.formataValorNfe(prod.getAliquotaCOFINS()));
			linhas.add("vCOFINS_S11=" + NotaFiscalUtil.formataValorNfe(prod.getValorCOFINS()));

			linhas.add("");

			linhas.add("SALVARITEM");
		}

		/** TOTAIS DA NOTA **/
		linhas.add("");
		// Either branch writes a zero total ICMS base. The baseCalculoICMS summed by
		// salvarNotaAvulsa is not used for this line.
		if (nf.getCodigoPais().equals("1058")) {
			linhas.add("vBC_W03=0.00");
		} else {
			linhas.add("vBC_W03=0.00");
		}
		// Each optional total below falls back to 0.00 when null. Freight and discount also need
		// to be greater than zero to be written as-is.
		linhas.add("vICMS_W04=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMS()));
		if(nf.getValorTotalICMSDesonerado()!=null){
			linhas.add("vICMSDeson_W04a="+ NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMSDesonerado()));			
		} else{
			linhas.add("vICMSDeson_W04a=0.00");
		}
		
		if(nf.getValorTotalFCP()!=null){
			linhas.add("vFCP_W04h="+ NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCP()));			
		} else{
			linhas.add("vFCP_W04h=0.00");
		}
		
		//Tratamentos para possiveis erros nulos, usaremos ZERO
		if(nf.getBaseCalculoICMSST()!=null){
			linhas.add("vBCST_W05=" + NotaFiscalUtil.formataValorNfe(nf.getBaseCalculoICMSST()));
		} else{
			linhas.add("vBCST_W05=0.00");
		}
		if(nf.getValorTotalICMSST()!=null){
			linhas.add("vST_W06=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMSST()));
		} else{
			linhas.add("vST_W06=0.00");
		}
		if(nf.getValorTotalFCPRetidoSubTributaria()!=null){
			linhas.add("vFCPST_W06a=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCPRetidoSubTributaria()));
		} else{
			linhas.add("vFCPST_W06a=0.00");
		}
		
		if(nf.getValorTotalFCPRetidoAntSubTributaria()!=null){
			linhas.add("vFCPSTRet_W06b="+ NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCPRetidoAntSubTributaria()));			
		} else{
			linhas.add("vFCPSTRet_W06b=0.00");
		}
		
		linhas.add("vProd_W07=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalProdutos()));
		if(nf.getValorTotalFrete()!=null && nf.getValorTotalFrete()>0){
			linhas.add("vFrete_W08=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFrete()));
		} else{
			linhas.add("vFrete_W08=0.00");
		}
		
		if(nf.getValorTotalSeguro()!=null){
			linhas.add("vSeg_W09=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalSeguro()));
		} else{
			linhas.add("vSeg_W09=0.00");

		}
		if (nf.getValorTotalDesconto() != null && nf.getValorTotalDesconto()>0) {
			linhas.add("vDesc_W10=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalDesconto()));
		} else {
			linhas.add("vDesc_W10=0.00");
		}
		if(nf.getValorTotalII()!= null){
			linhas.add("vII_W11=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalII()));			
		} else{
			linhas.add("vII_W11=0.00");
		}
		if (nf.getValorTotalIPI() != null) {
			linhas.add("vIPI_W12=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalIPI()));
		} else {
			linhas.add("vIPI_W12=0.00");
		}
		
		if(nf.getValorTotalIPIDevolvido()!=null){
			linhas.add("vIPIDevol_W12a=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalIPIDevolvido()));			
		} else{
			linhas.add("vIPIDevol_W12a=0.00");
		}

		if (nf.getValorTotalPIS() != null) {
			linhas.add("vPIS_W13=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalPIS()));
		} else {
			linhas.add("vPIS_W13=0.00");
		}

		if (nf.getValorTotalCOFINS() != null) {
			linhas.add("vCOFINS_W14=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalCOFINS()));
		} else {
			linhas.add("vCOFINS_W14=0.00");
		}
		
		if(nf.getValorTotalOutrasDespesas()!=null){
			linhas.add("vOutro_W15=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalOutrasDespesas()));			
		} else{
			linhas.add("vOutro_W15=0.00");			
		}
		// vNF is the stored valorTotalNFE, which salvarNotaAvulsa builds from products, freight,
		// discount and IPI. It is not recomputed from the lines above.
		linhas.add("vNF_W16=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalNFE()));
		/** TRANSPORTADORA **/
		if (nf.getModalidadeFrete() != null && !nf.getModalidadeFrete().isEmpty()) {
			// The freight mode defaults to 0 when blank.
			linhas.add("modFrete_X02=" + nf.getModalidadeFrete());
		} else {
			linhas.add("modFrete_X02=0");
		}

		// For a found transportadora, the name is always written, the CNPJ when present, and the
		// IE when present. The UF is written only together with a non-empty IE.
		if (perfilTrans != null && perfilTrans.getIdPerfil() != null) {
			if(perfilTrans.getCnpj()!=null && !perfilTrans.getCnpj().isEmpty()){
				linhas.add("CNPJ_X04="+perfilTrans.getCnpj());
			}
			linhas.add("xNome_X06="+ perfilTrans.getNome());
				if(perfilTrans.getInscricaoEstadual() != null && !perfilTrans.getInscricaoEstadual().isEmpty()){
					linhas.add("IE_X07="+ perfilTrans.getInscricaoEstadual());
					if(perfilTrans.get_uf()!=null && !perfilTrans.get_uf().isEmpty()){
						linhas.add("UF_X10="+perfilTrans.get_uf());
						}
					}
				}
		
		
		linhas.add("");
		// The VOL part is added only for a positive volume count. Liquid and gross weights go
		// through formataValorNfe with 3 as the extra argument, unlike the money values.
		if (nf.getQuantidadeFrete() != null && nf.getQuantidadeFrete().intValue()>0) {
			linhas.add("INCLUIRPARTE=VOL");
			linhas.add("qVol_X27=" + nf.getQuantidadeFrete());
			if (nf.getEspecieFrete() != null && !nf.getEspecieFrete().isEmpty()) {
				linhas.add("esp_X28=" + nf.getEspecieFrete());
			}
			if (nf.getMarcaFrete() != null && !nf.getMarcaFrete().isEmpty()) {
				linhas.add("marca_X29=" + nf.getMarcaFrete());
			}
			if (nf.getNumeroFrete() != null && !nf.getNumeroFrete().isEmpty()) {
				linhas.add("nVol_X30=" + nf.getNumeroFrete());
			}

			if (nf.getPesoLiquidoFrete() != null && nf.getPesoLiquidoFrete() > 0) {
				linhas.add("pesoL_X31=" + NotaFiscalUtil.formataValorNfe(nf.getPesoLiquidoFrete(), 3));
			}

			if (nf.getPesoBrutoFrete() != null && nf.getPesoBrutoFrete() > 0) {
				linhas.add("pesoB_X32=" + NotaFiscalUtil.formataValorNfe(nf.getPesoBrutoFrete(), 3));
			}
			linhas.add("SALVARPARTE=VOL");
		}

		linhas.add("");

		/** DADOS DE PAGAMENTO **/

		linhas.add("INCLUIRPARTE=YA");
		// Payment is one YA part with indPag fixed at 0, tPag defaulting to "01", and vPag taken
		// from valorPagamento.
		linhas.add("indPag_YA01b=0");
		if (nf.getTipoRecebimento() != null) {
			linhas.add("tPag_YA02=" + nf.getTipoRecebimento());
		} else {
			linhas.add("tPag_YA02=01");
		}

		linhas.add("vPag_YA03=" + NotaFiscalUtil.formataValorNfe(nf.getValorPagamento()));
		linhas.add("SALVARPARTE=YA");

		/** INFORMAÇÕES ADICIONAIS **/
		if (nf.getInformacoesAdicionaisFisco() != null && !nf.getInformacoesAdicionaisFisco().isEmpty()) {
			linhas.add("infAdFisco_Z02=" + nf.getInformacoesAdicionaisFisco());
		}
		// Additional information lines are left out when empty instead of being written blank.
		if (nf.getInformacoesAdicionaisContribuinte() != null && !nf.getInformacoesAdicionaisContribuinte().isEmpty()) {
			linhas.add("infCpl_Z03=" + nf.getInformacoesAdicionaisContribuinte());
		}

		/** COMERCIO EXTERIOR **/
		if (!nf.getCodigoPais().equals("1058")) {
			// Any country code other than 1058 adds the export fields, using the issuing empresa's
			// UF and city.
			linhas.add("UFSaidaPais_ZA02=" + empresa.get_UFEstado());
			linhas.add("xLocExporta_ZA03=" + empresa.get_cidade());
		}

		/** FINALIZANDO, PEDIR PARA GERAR **/
		linhas.add("SALVAR");
		// The gateway reply is read by transmitir with the NOTA_FISCAL_RETORNO_AUTORIZADA column
		// list.
		linhas.add("CamposRetorno=motivo, situacao, nnf, chave, handle, cstat, nlote");

		return linhas;
	}

	/*
	 * ************************************************************************
	 * * CONSULTAS * *
	 * ************************************************************************
	 */

	protected NFeConsulta findByIdIntegracao(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException {
		// Queries the gateway for this emitter's record by idintegracao, newest first, and maps
		// the reply onto NFeConsulta. The same column list is sent as Campos and used to parse, so
		// the CSV columns line up with the fields. Nothing is logged here, and a null reply fails
		// on contains and comes back as GenericException.
		NFeConsulta nf;
		String response = null;
		try {
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "idintegracao desc");
			// For cnpj 12345678000190 and idIntegracao 57, the filter is " cnpj=12345678000190
			// AND idintegracao=57 ".
			String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao=" + nota.getIdIntegracao() + " ";
			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);
			// Processar a resposta
			System.out.println("RESPONSE TECNOSPEED: " + response);
            // A reply that uses only semicolons is rewritten with commas so the "," split works,
            // so "a;b;c" becomes "a,b,c". A reply containing any comma keeps its semicolons.
            if (!response.contains(",") && response.contains(";")) {
                response = response.replace(";", ",");
            }
			nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class);
			System.out.println("retorno obj: " + nf);
			return nf;
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		}
	}

	/**
	 * Sends the same cnpj and idintegracao filter as findByIdIntegracao but orders by Handle desc.
	 * It is used by forcarResolve.
	 */
	protected NFeConsulta findByNumero(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException {
		NFeConsulta nf;
		String response = null;
		try {
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "Handle desc");
			String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao=" + nota.getIdIntegracao() + " ";
			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);

			System.out.println("RESPONSE TECNOSPEED: " + response);
            if (!response.contains(",") && response.contains(";")) {
                response = response.replace(";", ",");
            }
			nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class);
			System.out.println("retorno obj: " + nf);
			return nf;
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		}
	}

	protected NFeConsulta consulta(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario,
			ManagerSaasService manager) throws RemoteException, GenericException {

		// Same query as findByNumero, plus a log row written in finally. That row records the raw
		// reply on success or the exception message on failure, with a null previous status and
		// the note's current status as the new one.
		NFeConsulta nf;
		String response = null;
		try {
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "Handle desc");

			String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao=" + nota.getIdIntegracao() + " ";

			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);
			// Processar a resposta
			System.out.println("RESPONSE TECNOSPEED: " + response);
            if (!response.contains(",") && response.contains(";")) {
                response = response.replace(";", ",");
            }
			nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class);
			System.out.println("retorno obj: " + nf);
			return nf;
		} catch (Exception e) {
			e.printStackTrace();
			// Storing the message before rethrowing is what puts the error text into the log row
			// written in finally.
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		} finally {
			registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA,
					"Consultou no Saas pela Nota Fiscal #" + nota.getIdNotaFiscalConsumidorAvulsa(), response, null,
					nota.getNfeStatus(), usuario, null);
		}
	}

	@Override
	public void forcarResolve(NotaFiscalConsumidorAvulsa nota, boolean isResolverNotasCanceladas, Usuario usuario)
			throws RemoteException, GenericException {
		// Re-reads the note's gateway state and saves it without going through processar's checks.
		// Notes in either cancelled status are skipped unless isResolverNotasCanceladas is true.
		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma nfe informada.");
		}
		if (nota.get_idNotaFiscalServicoGateway() == null) {
			throw new GenericException("Nenhum gateway encontrado na empresa da nota fiscal.");
		}
		if (!isResolverNotasCanceladas && StringUtil
				.in(nota.getNfeStatus(),
                        NotaFiscalConsumidorAvulsa.NFE_CANCELADA, NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE)) {
			return;
		}
		NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
		config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
		config = findByOnlyPrimaryKey(config, usuario);
		ManagerSaasService saas = new ManagerSaasServiceImpl();
		try {
			NFeConsulta retorno = findByNumero(nota, config, usuario, saas);
			// A reply without nnf is an error. That GenericException is thrown inside the try, so
			// the catch below wraps it again.
			if (retorno == null || retorno.getNnf() == null || retorno.getNnf().isEmpty()) {
				throw new GenericException("Erro ao tentar resolver a nota com a Tecnospeed.");
			}
			// A "Nenhum registro encontrado" motive leaves the note unchanged and unsaved.
			if (retorno.getMotivo().contains("Nenhum registro encontrado")) {
				return;
			}
			nota = processaRetornoTecnoSpeed(nota, retorno, config);
			nota.setDadosBasicos(usuario, false);
			// The note is saved with super.update, outside any transaction opened here, and no log
			// row is written.
			super.update(nota, usuario);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	protected NotaFiscalConsumidorAvulsa resolve(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
        	try {
			// Asks the gateway to resolve a note whose state is still open. It sends the empresa's
			// city name in upper case (the alternative name when filled), the cnpj, forcar=true
			// and the Handle when known, then stores the reply text in retorno.
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Nenhuma empresa da NFSe foi informada.");
			}
			String response;
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			// The alternative city description wins whenever it is not null or empty. Either name
			// is upper-cased before sending.
			parameters.put("NomeCidade", !Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa())?empresa.getDescricaoCidadeAlternativa().toUpperCase():empresa.get_cidade().toUpperCase()); // UPPER
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("forcar", true);
			if (!Validate.isNullOrEmpty(nota.getHandle())) {
				parameters.put("Handle", nota.getHandle());
			}
			response = saas.resolve(nota, config, parameters, usuario);
			// Processar o retorno
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")) {
				// SUCESSO
	                    if (!response.contains(",") && response.contains(";")) {
	                        response = response.replace(";", ",");
	                    }
				// A normal reply is parsed with NOTA_FISCAL_RETORNO_RESOLVE. The literal text
				// \delimiter is removed from the motive before it is stored.
				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_RESOLVE,
						NFeConsulta.class);

				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				// A Handle from the reply is adopted only when the note has none yet, so an
				// existing Handle is never replaced here.
				if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nf.getHandle())) {
					nota.setHandle(nf.getHandle());
				}
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
			} else if (!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				// A reply starting with EXCEPTION is stored without that word. An empty reply gets
				// a generic inconsistency message.
				nota.setRetorno(response.replace("EXCEPTION", ""));
			} else {
				// Ocorreu algum erro
				nota.setRetorno("Alguma inconsistência ocorreu durante a resolução da NFS-e/RPS.");
			}
		} catch (Exception e) {
			// On failure the message is kept in retorno so the log written in finally records it,
			// and the exception is then rethrown.
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
			throw new GenericException(e);
		} finally {
			registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA, "Resolvendo situação da NF-e/RPS",
					nota.getRetorno(), nota.getNfeStatus(), NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA,
					usuario, null);
		}
		// Reached only when the try ends normally. It moves the note to awaiting query so the next
		// processar run asks the gateway again.
		nota.setNfeStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
		return nota;
	}

	/*
	 * ************************************************************************
	 * * RECURSOS OPERACIONAIS * *
	 * ************************************************************************
	 */

	@Override
	@SuppressWarnings("resource")
	public RMIFile downloadPDF(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, boolean isCarta) throws RemoteException, GenericException {
		// Produces the DANFE PDF, or the correction letter when isCarta is set. The gateway
		// returns a URL, which is downloaded into a temp file and returned as an RMIFile. The note
		// is reloaded first, and notes still awaiting release or sending are refused.
		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma NF-e informada para esta operação.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		}
		nota = super.findByOnlyPrimaryKey(nota, usuario);
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		try {
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			// A lookup failure is only printed. The null check below then turns it into
			// GenericException.
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new GenericException("Nenhuma Empresa da NF-e informada para esta operação.");
		}
		if (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus())
				|| NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())) {
			throw new GenericException("Esta NF-e ainda não fora autorizada.");
		}
		// Without a configuration argument, the gateway row of the note's empresa is used.
		if (config == null) {
			config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
			config = findByOnlyPrimaryKey(config, null);
		}
		if (config == null) {
			throw new GenericException("Configuração do gateway não encontrado para a empresa da nota fiscal.");
		}
		ManagerSaasService saas = new ManagerSaasServiceImpl();
		File out = null;
		InputStream is = null;
		Client client = null;
		OutputStream os = null;
		Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

		parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
		parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
		if (isCarta) {
			parameters.put("Documento", "CCe");
		}
		// Url=1 is sent so the gateway answers with a link, which is then fetched below.
		parameters.put("Url", "1");
		String pdfFileUri = saas.imprimePDF(nota, config, parameters, usuario);
		// Any reply containing EXCEPTION in any letter case is treated as an error, and its text
		// goes into the message.
		if (pdfFileUri == null || pdfFileUri.toUpperCase().contains("EXCEPTION")) {
			throw new GenericException("Nenhuma NF-e encontrada. O erro retornado foi: \n" + pdfFileUri);
		} else {
			System.out.println("URL PDF: " + pdfFileUri);
		}
		try {
			// The "nfe_" prefix keeps the name above the three-character minimum that
			// File.createTempFile requires. createTempFile adds a unique part, so concurrent
			// downloads of the same note do not collide.
			out = File.createTempFile(
					FilenameUtils.removeExtension("nfe_" + nota.getIdNotaFiscalConsumidorAvulsa()), ".pdf");
			ClientConfig clientConfig = new DefaultClientConfig();
			// Redirects are enabled on the config and on the client, and RedirectFilter is added
			// to the resource, before the GET.
			clientConfig.getProperties().put("com.sun.jersey.client.property.followRedirects", true);
			client = Client.create(clientConfig);
			client.setFollowRedirects(true);
            final WebResource service = client.resource(UriBuilder.fromUri(pdfFileUri).build());
			service.addFilter(new RedirectFilter());
			is = service.get(InputStream.class);
			os = new FileOutputStream(out);
			IOUtils.copy(is, os);
			os.flush();
			os.close();
			is.close();
			client.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the output stream is closed quietly and the client destroyed. The input
			// stream is closed in finally on every path.
			IOUtils.closeQuietly(os);
			if (client != null) {
				client.destroy();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// The temp file is deleted right after the RMIFile is built. enviarEmail later reads
			// getContent from the returned object, so the content travels with the RMIFile rather
			// than through the path.
			RMIFile f = new RMIFile(out);
			FileUtils.deleteQuietly(out);
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	/**
	 * Runs one processing step for a note, inside a transaction held open across the gateway
	 * calls. Notes in a final status or not in PROCESSAMENTO_EM_EXECUCAO are returned after a
	 * rollback, with nothing saved. Errors inside the step are logged and swallowed, so the note
	 * is still updated and committed with whatever state was reached. A failure in the surrounding
	 * update or commit rolls back and is rethrown.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public NotaFiscalConsumidorAvulsa processar(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, Org org) throws RemoteException, GenericException {
		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma NF-e informada para esta operação.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		}
		if (config == null || config.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Nenhuma Configuração da NFS-e informada para esta operação.");
		}
		if (Validate.isNullOrEmpty(nota.getNfeStatus())) {
			throw new GenericException("A NF-e não possui um status.");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// The note is reloaded inside the transaction, so the status checks below use stored
			// values, not the caller's copy.
			nota = super.findByOnlyPrimaryKey(nota, trxx, usuario);
			if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
				throw new GenericException("Nenhuma NF-e encontrada para esta operação.");
			}
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, trxx, usuario);
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Nenhuma Empresa da NFe foi encontrada para esta operação.");
			}
			// isPodeAlterarNFE rejects authorized, cancelled, discarded, dispensed and denied
			// notes.
			if (!isPodeAlterarNFE(nota)) {
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return nota;
			}
			// Só processa notas cujo processamento ainda está em execução
			if (!NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento())) {
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return nota;
			}
			// The configuration is re-read with findByPrimaryKey outside trxx.
			config = super.findByPrimaryKey(config, usuario);
			String statusAtual = null;
			try {
				ManagerSaasService saas = new ManagerSaasServiceImpl();

				// IR FAZER A CONSULTA PRIMEIRO, PARA VERIFICAR SE A NOTA JÁ
				// FOI ENVIADA
				NFeConsulta retorno = null;
				try {
					retorno = findByIdIntegracao(nota, config, usuario, saas);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query rolls back, writes a log row on its own connection and
					// returns the note unsaved. The finally block still closes the connection.
					try {
						trxx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					registrarLog(nota, "Consulta por ID de integração", "Erro de comunicação com o Manager Saas",
							e.getMessage(), nota.getNfeStatus(), nota.getNfeStatus(), usuario, null);
					return nota;
				}
				// A null reply would make the getHandle call below throw inside this try, which
				// lands in the logging catch further down.
				System.out.println(retorno);
				// Nota ainda não registrada no gateway e aguardando envio
				if ("Nenhum registro encontrado.".equals(retorno.getHandle())
						&& NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())) {
					// An expired certificate leaves the note untouched in awaiting-send. Every
					// later run repeats this check without transmitting.
					if (empresa.getDataVencimentoCertificado() != null
							&& DateUtil.compareOnlyDates(DateUtil.getCurrentDate(),
									empresa.getDataVencimentoCertificado()) == 1) {
						// A DATA ATUAL É POSTERIOR AO VENCIMENTO DO CERTIFICADO
						try {
							trxx.rollbackTransaction();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						return nota;
					}
					if (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())) {
						// Realiza alguns ajustes antes do envio
						if (!Validate.eq(nota.getProcessando(), 1)) {
							// processando is forced to 1 before transmission so the flag matches
							// the in-execution state.
							nota.setProcessando(1);
						}
						nota = transmitir(nota, config, usuario, saas);
					}
				} else {
					// The status is captured before processaRetornoTecnoSpeed overwrites it. The
					// branches below compare old and new. A stored awaiting-cancellation note that
					// the gateway reports as AUTORIZADA goes on to cancelar.
					statusAtual = nota.getNfeStatus();
					System.out.println("STATUS ATUAL: " + nota.getNfeStatus());
					nota = processaRetornoTecnoSpeed(nota, retorno, config);
					System.out.println("STATUS PROCESSAMENTO: " + nota.getNfeStatus());
					// sucesso
					if (NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nota.getNfeStatus())) {
						if (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)) {
							// A nota estava aguardando cancelamento, continua o
							// processo para realizar o cancelamento
							nota = cancelar(nota, config, usuario, saas);
						} else {
							// Processa a autorização da nota fiscal
							nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario, org, trxx);
						}
					} else if (NotaFiscalConsumidorAvulsa.NFE_CANCELADA.equals(nota.getNfeStatus())) {
						// A gateway-cancelled note only gets a log row. The status mapped above is
						// what the final update saves.
						nota = processsarCancelamentoNotaFiscal(nota, config, usuario, org, trxx);
					} else if (NotaFiscalConsumidorAvulsa.NFE_PENDENTE.equals(statusAtual)
							|| (NotaFiscalConsumidorAvulsa.NFE_ENVIADA.equals(statusAtual)
									&& !NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(nota.getNfeStatus()))) {
						// This covers a stored PENDENTE note, or a stored ENVIADA note the gateway
						// did not reject. An ENVIADA note that comes back REJEITADA falls to the
						// rejection branch below.
						nota = resolve(nota, config, usuario, saas);
					} else if (NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE.equals(statusAtual)) {
						nota = descartar(nota, config, usuario, saas);
					} else if (NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(statusAtual)
							|| NotaFiscalConsumidorAvulsa.NFE_REJEITADA.equals(nota.getNfeStatus())) {
						// A rejected note is switched to awaiting discard, gets an automatic note
						// appended to its cancellation motive and a cancellation time, and the
						// discard is requested straight away.
						nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE);
						nota.setMotivoCancelamento(((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? ""
								: nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD."));
						nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
						nota = descartar(nota, config, usuario, saas);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The log operation is the pre-query status, or awaiting query when the failure
				// came before it was captured.
				registrarLog(nota, (statusAtual == null ? NotaFiscal.NFSE_AGUARDANDO_CONSULTA : statusAtual),
						"Erro durante o processamento da Nota Fiscal #" + nota.getIdNotaFiscalConsumidorAvulsa(),
						e.getLocalizedMessage(), nota.getNfeStatus(), nota.getNfeStatus(), usuario, null);
			}
			// **Update para atualizar nfe status anterior e novo**
			nota.setDadosBasicos(usuario, false);
			// This update saves every change made during the step, including baseCalculoICMS
			// zeroed by geraTx2 during transmission.
			trxx.update(nota, usuario);
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return nota;
	}

	protected NotaFiscalConsumidorAvulsa processsarAutorizacaoNotaFiscal(NotaFiscalConsumidorAvulsa nota, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, Usuario usuario, Org org, Transaction trxx) throws GenericException, RemoteException, SQLException {
		// Sending is attempted only when the empresa's flag equals 1. Failures are printed and
		// ignored so that an email problem never blocks the authorization log.
		if (Validate.eq(empresa.getEnviarNotaFiscalPorEmail(), 1)) {
			try {
				enviarEmail(nota, config, usuario, org, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA, "Nota Fiscal autorizada com sucesso", "",
				NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA, nota.getNfeStatus(), usuario, null);
		return nota;
	}

	protected NotaFiscalConsumidorAvulsa processsarCancelamentoNotaFiscal(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, Transaction trxx) throws GenericException, RemoteException, SQLException {
		// Cancellation needs no further action here beyond the log row, which records
		// NFE_AUTORIZADA as operation and previous status and the current status as the new one.
		registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA, "Nota Fiscal cancelada com sucesso", "",
				NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA, nota.getNfeStatus(), usuario, null);
		return nota;
	}

	@Override
	public void enviarEmail(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, Org org,
			boolean isRefreshObjects) throws RemoteException, GenericException {
		// Delegates with isEnvioDireto false.
		enviarEmail(nota, config, usuario, org, isRefreshObjects, false);
	}

	@Override
	public void enviarEmail(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Usuario usuario, Org org,
			boolean isRefreshObjects, boolean isEnvioDireto) throws RemoteException, GenericException {
		// Mails the authorized note's PDF to the tomador through the org's NFS-e email account.
		// Any status in the reply other than ENVIO_REALIZADO fails the call. Every failure inside
		// the sending block comes out as GuiException.
		if (nota == null || nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			throw new GenericException("Nenhuma NF-e informada para esta operação.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		}
		if (config == null || config.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Nenhuma Configuração da NF-e informada para esta operação.");
		}
		if (org == null || org.getIdOrg() == null) {
			throw new GenericException("Nenhuma Org informada para esta operação.");
		}
		if (config == null && nota.get_idNotaFiscalServicoGateway() == null) {
			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
		}
		if (config == null) {
			config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
			config = findByOnlyPrimaryKey(config, null);
		}
		if (config == null || config.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
		}
		// With isRefreshObjects set, the note and configuration are reloaded so the status check
		// below uses stored values.
		if (isRefreshObjects) {
			nota = super.findByOnlyPrimaryKey(nota, usuario);
			config = super.findByOnlyPrimaryKey(config, usuario);
		}
		if (!NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nota.getNfeStatus())) {
			throw new GenericException("Somente NF-e autorizadas podem ser enviadas por e-mail.");
		}
		if (!isEnvioDireto) {
			throw new GenericException(
					"O serviço de envio de e-mails não está habitalado para o módulo de NF-e do SWA.JACAD.");
		}
		EmailFinanceiroManager em = ObjectManagerServerCache.getInstance().newInstance(EmailFinanceiroManager.class);
		try {
            IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
            ContaEmail conta = fce.getEmailContaNFSE(org.getIdOrg());
            RMIFile file = downloadPDF(nota, config, usuario, false);
            String toSave = System.getProperty("java.io.tmpdir") + File.separator + file.getOnlyFileName();
            File novo = new File(toSave);
            OutputStream output;
            // Interning the path yields one lock object per file name inside this JVM. Two sends
            // that produce the same file name write it one after the other instead of
            // interleaving.
            synchronized (toSave.intern()) {
                output = new FileOutputStream(novo);
                try {
                    IOUtils.write(file.getContent(), output);
                    output.flush();
                } finally {
                    output.close();
                }
            }
            EmailObject email = BaseEmailWrapper.getEmailObject(null, nota, conta);
            EmailAnexo ae = new EmailAnexo();
            ae.setDadosBasicos(usuario, true);
            ae.setFile(novo);
            ae.setFilename(file.getFileName());
            email.getAnexos().add(ae);
            // A tomador with a CPF gets the first greeting template. One with only a CNPJ gets the
            // second. With neither, the message from getEmailObject is kept.
            if (!Validate.isNullOrEmpty(nota.get_cpfTomador())) {
                email.setMensagem("Prezad<GENERO> <b><NOME>, segue em anexo a sua NF-e.");
            } else if (!Validate.isNullOrEmpty(nota.get_cnpjTomador())) {
                email.setMensagem("Prezado <b><NOME_IMPRESSAO>, segue em anexo a sua NF-e.");
            }
            email.setTitulo("NF-e");
            ArrayList<EmailObject> response = em.enviarEmail(email, usuario);
            if (Validate.isNotEmpty(response)) {
                for (EmailObject e : response) {
                    if (isEnvioDireto && !"ENVIO_REALIZADO".equals(e.getStatus())) {
                        throw new GuiException("Não foi possível enviar a NF-e para o tomador com o e-mail: " + e.getToEmail());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
        return;
	}

	protected NotaFiscalConsumidorAvulsa processaRetornoTecnoSpeed(NotaFiscalConsumidorAvulsa nota, NFeConsulta retorno, NotaFiscalServicoGateway config) throws GenericException, RemoteException {
		// Maps a gateway reply onto the note and returns the same object. A null reply changes
		// nothing. An unrecognised situação changes only Handle, retorno and the number set at the
		// end.
		if (retorno == null) {
			return nota;
		}
		System.out.println(retorno.toString());
		// A non-empty Handle from the gateway replaces the stored one.
		if (!Validate.isNullOrEmpty(retorno.getHandle())) {
			nota.setHandle(retorno.getHandle());
		}

		if (!Validate.isNullOrEmpty(retorno.getMotivo())) {
			// The motive is stored without the converter-exception prefix and without any
			// question-mark characters.
			nota.setRetorno(retorno.getMotivo().replace("EspdManNFSeScriptsConverterException,", "").replace("?", ""));
		}

		// An empty situação, PENDENTE, ENVIADA, REGISTRADA and GERADA keep the note in execution
		// with processando 1. DISPENSADA, CANCELADA and DENEGADA conclude it with processando 0.
		if (Validate.isNullOrEmpty(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
		} else if ("PENDENTE".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_PENDENTE);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
		} else if ("DISPENSADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_DISPENSADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
		} else if ("ENVIADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_ENVIADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
		} else if ("CANCELADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_CANCELADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
			// Cancellation dates are parsed as day/month/year. Any parse failure is printed and
			// the cancellation date is left as it was.
			if (!Validate.isNullOrEmpty(retorno.getDtcancelamento())) {
				try {
					synchronized (SDF_DATA_CANCELAMENTO) {
						nota.setDataCancelamento(
								new Timestamp(SDF_DATA_CANCELAMENTO.parse(retorno.getDtcancelamento()).getTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("REGISTRADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_REGISTRADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
		} else if ("GERADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_GERADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
		} else if ("DENEGADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_DENEGADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
		} else if ("REJEITADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_REJEITADA);
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);

			// A rejection still stores the access key and lote from the reply.
			nota.setCodigoChaveAcesso(retorno.getChave());
			nota.setLote(retorno.getLote());

			nota.setProcessando(1);
		} else if ("AUTORIZADA".equals(retorno.getSituacao())) {
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA);
			// Authorization concludes the note and stores the number, access key and lote. The
			// authorization date is parsed like the cancellation date, but only ParseException is
			// caught here.
			nota.setNumeroDocFiscal(retorno.getNnota());
			nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
			nota.setCodigoChaveAcesso(retorno.getChave());
			nota.setLote(retorno.getLote());
			if (!Validate.isNullOrEmpty(retorno.getDtautorizacao())) {
				try {
					synchronized (SDF_DATA_AUTORIZACAO) {
						nota.setDataAutorizacao(
								new Timestamp(SDF_DATA_AUTORIZACAO.parse(retorno.getDtautorizacao()).getTime()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			/*** VERIFICAR A DATA DE AUTORIZAÇÃO **/
			if (nota.getDataAutorizacao() != null) {
				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
				try {
					empresa = super.findByOnlyPrimaryKey(empresa, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
					throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
				}
				// Unless the empresa's naoValidarDataAutorizacao equals 1, an authorization dated
				// before the emission day turns the note into a rejected, inactive one with an
				// explanatory motive. Emitted on day 10 and authorized on day 9 is rejected;
				// authorized the same day is kept.
				if (!Validate.eq(empresa.getNaoValidarDataAutorizacao(), 1)
						&& DateUtil.compareOnlyDates(new Date(nota.getDataAutorizacao().getTime()),
								new Date(nota.getDataEmissao().getTime())) < 0) {
					nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_REJEITADA);
					nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
					nota.setRetorno(
							"Nenhuma NF-e pode ser autorizada antes da sua emissão/competência: " + (nota.getRetorno() == null ? "sem mensagem de retorno da prefeitura."
									: nota.getRetorno()));
					nota.setMotivoCancelamento(
							"O lote e/ou número é referente a uma nf-e antiga. Cancelada automaticamente pelo sistema JACAD");
					nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					nota.setSituacao("INATIVA");
					nota.setNumeroDocFiscal(null);
				}
			}
		}
		// Runs for every situação, so any number set from getNnota or cleared above is replaced by
		// the reply's nnf.
		nota.setNumeroDocFiscal(retorno.getNnf());
		return nota;
	}

	private boolean isPodeAlterarNFE(NotaFiscalConsumidorAvulsa nota) {
		// Returns false for the six final statuses and true otherwise, including a null status.
		// processar refuses an empty status before calling this.
		if (NotaFiscalConsumidorAvulsa.NFE_AUTORIZADA.equals(nota.getNfeStatus())) {
			return false;
		}
		if (NotaFiscalConsumidorAvulsa.NFE_CANCELADA.equals(nota.getNfeStatus()) || NotaFiscalConsumidorAvulsa.NFE_CANCELADA_MANUALMENTE
				.equals(nota.getNfeStatus())) {
			return false;
		}
		if (NotaFiscalConsumidorAvulsa.NFE_DESCARTADA.equals(nota.getNfeStatus())) {
			return false;
		}
		if (NotaFiscalConsumidorAvulsa.NFE_DISPENSADA.equals(nota.getNfeStatus())) {
			return false;
		}
		if (NotaFiscalConsumidorAvulsa.NFE_DENEGADA.equals(nota.getNfeStatus())) {
			return false;
		}
		return true;
	}

	protected NotaFiscalConsumidorAvulsa transmitir(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		// Sends the note's TX2 to the gateway and sets status and retorno from the reply.
		// Exceptions whose message mentions a send error, a read timeout or the signature
		// exception return the note to awaiting send for a retry on the next run. Any other
		// exception sets NFE_ERRO_ENVIO. The finally block logs every outcome with awaiting-send
		// as the previous status.
		String response = null;
		try {
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

			// Converte a nota para arquivo de texto no formato TX2
			LinkedList<String> tx2 = geraTx2(nota, usuario);
			parameters.put("arquivo", tx2ToParameterString(tx2));

			// Envio para o servidor
			response = saas.envia(nota, config, parameters, usuario);
			// Processar o retorno
			System.out.println("RESPONSE ENVIO TECNOSPEED: " + response);

			// A reply not starting with EXCEPTION in any letter case is handled as a normal
			// response. A null reply falls to the last branch and is taken as a successful send
			// awaiting query.
			if (response != null && !response.toUpperCase().startsWith("EXCEPTION")) {
				// SUCESSO
				if (response.contains("\r")) {
					// Only the text before the first carriage return is parsed, so "a,b\r\nc" is
					// read as "a,b".
					String[] split = response.split("\r");
					response = split[0];
				}

                if (!response.contains(",") && response.contains(";")) {
                    response = response.replace(";", ",");
                }

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",",
						NOTA_FISCAL_RETORNO_AUTORIZADA, NFeConsulta.class);
				// A rejected note or lote is mapped through processaRetornoTecnoSpeed, so its key
				// and lote are stored as well.
				if (response.toUpperCase().contains("REJEITADA") || response.toUpperCase().contains("LOTE DE NOTAS REJEITADO PELO SERVIDOR")) {
					nota = processaRetornoTecnoSpeed(nota, nf, config);
				}
				// "Lote ainda em processamento" keeps the note as sent, which makes the next
				// processar run send it to resolve.
				if (response.contains("Lote ainda em processamento")) {
					nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_ENVIADA);
				}
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));

                if (!Validate.isNullOrEmpty(nf.getHandle())) {
                    nota.setHandle(nf.getHandle());
                }

				// A reply containing AUTORIZADO is mapped after retorno and Handle are set, so the
				// mapped values take precedence.
				if (response.toUpperCase().contains("AUTORIZADO")) {
					nota = processaRetornoTecnoSpeed(nota, nf, config);
				}
			} else {
				if (response != null && !response.toUpperCase().startsWith("Nota Rejeitada")) {

                    if (!response.contains(",") && response.contains(";")) {
                        response = response.replace(";", ",");
                    }
					NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",",
							NOTA_FISCAL_RETORNO_AUTORIZADA, NFeConsulta.class);
					// An EXCEPTION reply mentioning REJEITADO marks the note rejected. Otherwise
					// only its motive is stored.
					if (response.toUpperCase().contains("REJEITADO")) {
						nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_REJEITADA);
					}
					nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));

				} else {

					nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA);
					nota.setRetorno("NF-e enviada com sucesso.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getMessage();
			if (e.getMessage().contains("Erro ao Enviar") || e.getMessage().contains("Read time")
					|| e.getMessage().contains("EspdManNFSeSignatureException")) {
				// Volta a nota para aguardando envio, para nova transmissão
                if(!response.contains(",") && response.contains(";")) {
                    response = response.replace(";",",");
                }
				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO,
						NFeConsulta.class);
				nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO);
				nota.setRetorno(nf.getMotivo());

				// The cleaned text is only what the finally block logs. retorno keeps the motive
				// parsed just above.
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
			} else {
				nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_ERRO_ENVIO);
				nota.setRetorno(e.getMessage());
				return nota;
			}
		} finally {
			registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_ENVIADA,
					"Trasmitiu a nota fiscal #" + nota.getIdNotaFiscalConsumidorAvulsa(), response,
					NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO, nota.getNfeStatus(), usuario, null);
		}
		return nota;
	}

	@Override
	public String transmitirCarta(NotaFiscalConsumidorAvulsa nota, NotaFiscalConsumidorCartaCorrecao carta,
			Usuario usuario) throws RemoteException, GenericException {
		// Sends a correction letter and records the outcome on the letter, not on the note. Any
		// failure, including the validations in geraTx2CartaCorrecao, is returned as the exception
		// message instead of being thrown.
		String response = null;
		ManagerSaasService saas = new ManagerSaasServiceImpl();
		try {
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			// Converte a carta de correção para arquivo de texto no formato TX2
			LinkedList<String> tx2 = geraTx2CartaCorrecao(nota, carta, usuario);
			// The gateway configuration comes from findByCache with an empty
			// NotaFiscalServicoGateway, not from the note's empresa.
			NotaFiscalServicoGateway config = super
					.findByCache(new NotaFiscalServicoGateway(), usuario);
			parameters.put("arquivo", tx2ToParameterString(tx2));
			// Envio para o servidor
			response = saas.envia(nota, config, parameters, usuario);
			// Processar o retorno
			System.out.println("RESPONSE ENVIO TECNOSPEED: " + response);
			// The reply is read by comma position. With the reply "a,P,b,c,M", AUTORIZADA stores
			// protocol P and the message "Autorizada. M". A reply with fewer fields than the index
			// read throws, and the message is returned without updating the letter.
			String[] split = response != null ? response.split(",") : new String[0];
			// AUTORIZADA is tested before REJEITADA, so a reply containing both words counts as
			// authorized.
			if (response != null && response.toUpperCase().contains("AUTORIZADA")) {
				carta.setNumeroProtocolo(split[1]);
				carta.setMensagemRetorno("Autorizada. " + split[4]);
				carta.setDataProtocolo(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			} else if (response != null && response.toUpperCase().contains("REJEITADA")) {
				carta.setMensagemRetorno("Rejeitada. " + split[3]);
			} else if (response != null && response.toUpperCase().contains("EXCEPTION")) {
				carta.setMensagemRetorno("Exception. " + split[2]);
			} else {
				carta.setMensagemRetorno("Erro de retorno: " + response);
			}
			carta.setDadosBasicos(usuario, false);
			super.update(carta, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return response;
	}

	protected NotaFiscalConsumidorAvulsa descartar(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		// Without a Handle, the discard is refused before the try, so no log row is written.
		// processar's inner catch logs the exception instead.
		if (Validate.isNullOrEmpty(nota.getHandle())) {
			throw new GenericException(
					"A NF-e informada não possui Handle ainda, e por isto não pode ser descartada ainda.");
		}
		try {
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				empresa = super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
			}
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			// Sends the access key and lote. A reply starting with OK marks the note discarded,
			// inactive and concluded. Any other reply keeps it awaiting discard, and processar
			// repeats the request on later runs.
			parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
			parameters.put("NumeroLote", nota.getLote());
			String response = saas.descarta(nota, config, parameters, usuario);
			System.out.println("RESPONSE DESCARTE: " + response);
			if (response != null && response.startsWith("OK")) {
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
			} else {
				nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE);
			}
            nota.setRetorno(response);
        } catch (Exception e) {
            e.printStackTrace();
            // A "Nenhuma NF-e foi encontrada" failure is treated as already discarded. Other
            // failures keep the note awaiting discard with the error in retorno.
            if (e.getMessage().contains("Nenhuma NF-e foi encontrada")) {
                nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                nota.setSituacao("INATIVA");
                nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_DESCARTADA);
                nota.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_CONCLUIDO);
                nota.setProcessando(0);
            } else {
                nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE);
                nota.setRetorno(e.getLocalizedMessage());
            }
        } finally {
			registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE, "Solicitou o descarte da nota fiscal", nota.getRetorno(), NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_DESCARTE, nota.getNfeStatus(), usuario, null);
		}
		return nota;
	}

	protected NotaFiscalConsumidorAvulsa cancelar(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {

		// Requests cancellation with the note's stored motivoCancelamento as the justification,
		// then logs the attempt in finally. Failures are kept in retorno and not rethrown.
		String response = "";

		try {
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				empresa = super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
			}

			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
			parameters.put("Justificativa", nota.getMotivoCancelamento());
			response = saas.cancela(nota, config, parameters, usuario);
			System.out.println("RESPONSE CANCELAR: " + response);

			// The status becomes awaiting query once the gateway answers. If the request throws
			// first, nfeStatus keeps the value it had on entry.
			nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CONSULTA);
			if (!Validate.isNullOrEmpty(response) && !response.toUpperCase().startsWith("EXCEPTION")) {
				// SUCESSO
                if (!response.contains(",") && response.contains(";")) {
                    response = response.replace(";", ",");
                }
				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO,
						NFeConsulta.class);
				nota.setRetorno(nf.getMotivo());
				// Only a reply containing "EVENTO REGISTRADO E VINCULADO" marks the note cancelled
				// at once. Otherwise a later processar query picks up the CANCELADA situação.
				if (response.toUpperCase().contains("EVENTO REGISTRADO E VINCULADO")) {
					nota.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_CANCELADA);
					nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				}
			} else if (!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				nota.setRetorno(response.replace("EXCEPTION", ""));
			} else {
				// Ocorreu algum erro
				nota.setRetorno("Alguma inconsistência ocorreu durante a solicitação de cancelamento.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
			return nota;
		} finally {

			registrarLog(nota, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO, "Solicitou o cancelamento da nota fiscal", nota.getRetorno(), NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_CANCELAMENTO, nota.getNfeStatus(), usuario, null);
		}
		return nota;

	}

	private String tx2ToParameterString(LinkedList<String> tx2) {
		// Every line, blank ones included, is followed by CRLF, so ["INCLUIR", "", "SALVAR"]
		// becomes "INCLUIR\r\n\r\nSALVAR\r\n".
		String result = "";
		for (String s : tx2) {
			result += (s + "\r\n");
		}
		return result;
	}

	@Override
	public void liberarNotasParaTransmissao(ArrayList<NotaFiscalConsumidorAvulsa> notas, Usuario usuario)
			throws RemoteException, GenericException {
		// Only notes awaiting release are moved to awaiting send and put into execution, which is
		// what lets processar pick them up. Each note is saved and logged on its own, so a failure
		// part way leaves the earlier notes released.
		for (NotaFiscalConsumidorAvulsa nf : notas) {
			if (!NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())) {
				continue;
			}
			nf.setNfeStatus(NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO);
			nf.setStatusProcessamento(NotaFiscalConsumidorAvulsa.PROCESSAMENTO_EM_EXECUCAO);
			nf.setProcessando(1);
			nf.setDadosBasicos(usuario, false);
			super.update(nf, usuario);
			registrarLog(nf, NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null,
					NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_LIBERACAO_ENVIO,
					NotaFiscalConsumidorAvulsa.NFE_AGUARDANDO_ENVIO, usuario, null);
		}
	}

	@Override
	public NotaFiscalConsumidorAvulsa salvarNotaAvulsa(NotaFiscalConsumidorAvulsa nota, Usuario usuario)
			throws RemoteException, GenericException {
		// A new note starts active, dated now, issued by this user, awaiting processing, and with
		// the same placeholder access key and number that geraTx2 and replicarNotas rely on until
		// the gateway returns real ones.
		if (nota.getIdNotaFiscalConsumidorAvulsa() == null) {
			nota.setSituacao("ATIVA");
			nota.setDataEmissao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			nota.setProcessando(0);
			nota.setIdUsuarioEmissao(usuario.getIdUsuario());
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_AGUARDANDO);
			nota.setCodigoChaveAcesso("1");
			nota.setNumeroDocFiscal("99999999");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			Perfil tomador = new Perfil();
			tomador.setIdPerfil(nota.getIdPerfilTomador());
			tomador = findByOnlyPrimaryKey(tomador, trxx, usuario);
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = findByOnlyPrimaryKey(empresa, trxx, usuario);
			// These codes drive geraTx2. 1 is the only value that writes the tomador's IE, and 9
			// is required for the destination-state ICMS group.
			if ("FISICA".equals(tomador.getTipoPessoa())) {
				nota.setIndicadorIETomador(9); // Tomador está Não Contribuinte,
												// que pode ou não possuir
												// Inscrição Estadual no Cadastro
												// de Contribuintes do ICMS.
			} else {
				if (tomador.getInscricaoEstadual() != null && !tomador.getInscricaoEstadual().isEmpty()) {
					nota.setIndicadorIETomador(1); // Contribuinte ICMS (informar
													// a IE do tomador)
				} else {
					nota.setIndicadorIETomador(2); // Contribuinte isento de
													// Inscrição no cadastro de
													// Contribuintes
				}
			}
			nota.setSerieDocFiscal(empresa.getSerieDocFiscal());
			ArrayList<NotaFiscalProdutoAvulsa> prods = nota.getProdutos();
			// Caso a operação não for para outros Estados ou outro País, setar
			// Operação Interna
			if (prods.get(0).getCodigoCFOP().startsWith("1") || prods.get(0).getCodigoCFOP().startsWith("5")) {
				nota.setIdentificadorLocalOperacao(1);
			} else {
				// Caso a operação for fora do Estado, mas dentro do País
				if (prods.get(0).getCodigoCFOP().startsWith("2") || prods.get(0).getCodigoCFOP().startsWith("6")) {
					nota.setIdentificadorLocalOperacao(2);
				} else {
					nota.setIdentificadorLocalOperacao(3);
				}
			}
			// Calculando valores da nota
			Double bcIcms = 0.0;
			Double valorIcms = 0.0;
			Double valorIPI = 0.0;
			Double valorPIS = 0.0;
			Double valorCOFINS = 0.0;
			Double valorTotalNota = 0.0;
			// The ICMS base, ICMS, IPI, PIS and COFINS totals are summed over all products and
			// replace whatever the note held.
			for (NotaFiscalProdutoAvulsa prod : prods) {
				bcIcms += prod.getValorBaseCalculoICMS();
				valorIcms += prod.getValorICMS();
				valorIPI += prod.getValorIPI();
				valorPIS += prod.getValorPIS();
				valorCOFINS += prod.getValorCOFINS();
			}
			nota.setBaseCalculoICMS(bcIcms);
			nota.setValorTotalICMS(valorIcms);
			nota.setValorTotalIPI(valorIPI);
			nota.setValorTotalPIS(valorPIS);
			nota.setValorTotalCOFINS(valorCOFINS);
			// valorTotalNFE is built in three steps, each passing 2 to FinanceiroUtil: soma with
			// products and freight, subtrai with the discount, then soma with the IPI total set
			// just above.
			valorTotalNota = FinanceiroUtil.soma(nota.getValorTotalProdutos(), nota.getValorTotalFrete(), 2);
			valorTotalNota = FinanceiroUtil.subtrai(valorTotalNota, nota.getValorTotalDesconto(), 2);
			valorTotalNota = FinanceiroUtil.soma(valorTotalNota, nota.getValorTotalIPI(), 2);
			nota.setValorTotalNFE(valorTotalNota);
			if (nota.getIdNotaFiscalConsumidorAvulsa() != null) {
				nota.setDadosBasicos(usuario, false);
				trxx.update(nota, usuario);
			} else {
				nota.setDadosBasicos(usuario, true);
				// A new note gets its idIntegracao from the shared sequence before insertion. The
				// gateway queries later match on that value.
				Integer idIntegracao = QueryFactory.getGenerator().getGen("nfe_sequencia_idintegracao", trxx);
				nota.setIdIntegracao(idIntegracao.toString());
				nota.setIdNotaFiscalConsumidorAvulsa(getGen(nota));
				trxx.insert(nota, usuario);
			}
			// Only products without an id are inserted. Existing products are neither updated nor
			// removed by this method.
			for (NotaFiscalProdutoAvulsa prod : prods) {
				if (prod.getIdNotaFiscalProdutoAvulsa() != null) {
					continue;
				}
				prod.setIdNotaFiscalConsumidorAvulsa(nota.getIdNotaFiscalConsumidorAvulsa());
				prod.setIdNotaFiscalProdutoAvulsa(getGen(prod));
				prod.setDadosBasicos(usuario, true);
				trxx.insert(prod, usuario);
			}
			// The note and its new products commit together. Any failure rolls both back and is
			// rethrown as GenericException.
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return nota;
	}

}
