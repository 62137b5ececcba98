/*
 * Turns receivable transactions into service invoices (NFS-e) and carries each one through an
 * external SaaS gateway. Generation picks a taker, derives the amounts by the company's valuation
 * rule and stores the note, its transaction links and a log row. Polling methods (processar,
 * processarSequencial, processarLote) later reload a note or batch, query the gateway by
 * integration id and, based on the returned situation, transmit, resolve, cancel or discard it.
 * Requests are tx2 key=value lines. Shared state lives in the database: statuses, log rows counted
 * as attempts, and per-CNPJ RPS and batch counters in tb_generators.
 */
package financeiro.manager.impl.nfse;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalLoteLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import jdaap.gui.util.Sorter;
import base.beansutils.FinanceiroUtil;
import base.util.StringUtil;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.nsfe.NotaFiscalAutomacao;
import jdaap.gui.components.data.DateUtil;
import base.persistencia.tables.perfil.Perfil;
import financeiro.manager.TransacaoManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscalTransacao;
import base.persistencia.tables.basicos.Status;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import java.util.LinkedList;
import java.util.Locale;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.ManagerSaasServiceV2;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.saas.beans.NFSeConsulta;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.nfse.impl.ManagerSaasServiceUnirestImpl;
import base.manager.impl.job.FilaProcessamentoManagerImpl;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import swa.persistency.query.QueryFactory;
import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.util.mail.BaseEmailWrapper;
import financeiro.manager.email.EmailFinanceiroManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import jdaap.exceptions.GuiException;
import org.apache.commons.io.IOUtils;
import financeiro.nfse.impl.ManagerSaasNfseExistenteException;
import financeiro.nfse.impl.ManagerSaasValidacaoException;
import financeiro.nfse.impl.NotaFiscalLoteException;
import kong.unirest.UnirestException;
import base.persistencia.tables.basicos.UnidadeFisica;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.manager.impl.helper.TransacaoHelperManagerImpl;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;
import swa.persistency.beans.IUsuario;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoPlanoConta;
import financeiro.nfse.impl.ManagerSaasServiceV2Impl;
import java.util.stream.Collectors;
import base.beansutils.ValidarCPF;
import financeiro.nfse.impl.NotaFiscalValidacaoException;
import base.server.Application;
import java.util.TreeMap;
import swa.persistency.log.ILogger;

/**
 * Inherits the persistence helpers used throughout (findByOnlyPrimaryKey, findByOthersFields,
 * insert, update, executeQuery, getGen). Writes made through trx or trxx belong to that
 * transaction. The inherited insert, update and executeQuery calls used in many methods take no
 * transaction argument.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

    /**
     * Both formats parse the gateway's dd/MM/yyyy date strings in processaRetornoTecnoSpeed.
     * SimpleDateFormat keeps mutable parsing state, so every parse there is wrapped in a
     * synchronized block on the format in use, letting concurrent polling threads share these two
     * static instances.
     */
    protected static final SimpleDateFormat SDF_DATA_AUTORIZACAO = new SimpleDateFormat("dd/MM/yyyy");
    protected static final SimpleDateFormat SDF_DATA_CANCELAMENTO = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Resolved once per manager instance from the server cache. It answers lookups of active
     * retention guides by transaction list, by transaction id and by guide id. Those lookups
     * decide whether a note is emitted and rendered from a guide rather than from its own amounts.
     */
    private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

    public NotaFiscalManagerImpl() throws RemoteException {
        super();
    }

    /**
     * Inserts one NotaFiscalLog row holding the operation, description, gateway reply and the
     * status before and after. With trx null it opens, commits and closes its own transaction;
     * with a caller's trx it only inserts and leaves commit and close to the caller. On any
     * failure it still rolls that transaction back before rethrowing as GenericException. Each row
     * also counts as one attempt in getQuantidadeTentativas.
     */
    @Override
    public void registrarLog(NotaFiscal nota, String operacao, String descricao, String mensagemRetorno, String nfseStatusAnterior, String nfseStatusNovo, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        boolean closeConnection = false;
        if (trx == null) {
            trx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            // Started even on a caller's transaction, so the insert runs inside whatever unit of
            // work the caller already opened.
            trx.startTransaction();
            // The checks sit inside the try, so a missing note or user goes through the same
            // rollback and GenericException wrapping as a database error.
            if (nota == null || nota.getIdNotaFiscal() == null) {
                throw new GenericException("Nenhuma NFS-e informada.");
            }
            if (usuario == null || usuario.getIdUsuario() == null) {
                throw new GenericException("Nenhum Usuário informado.");
            }
            NotaFiscalLog log = new NotaFiscalLog();
            log.setIdNotaFiscal(nota.getIdNotaFiscal());
            log.setDadosBasicos(usuario, true);
            // The registration time is the server clock at the moment of insert, never a value
            // supplied by the caller.
            log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            log.setDescricao(descricao);
            log.setOperacao(operacao);
            log.setMensagemRetorno(mensagemRetorno);

            log.setNfseStatusAnterior(nfseStatusAnterior);
            log.setNfseStatusNovo(nfseStatusNovo);
            trx.insert(log, usuario);
            // Only a transaction opened here is committed; a caller's transaction stays open for
            // the caller's own later commit.
            if (closeConnection) {
                trx.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A rollback failure is only printed, so the exception that caused the rollback is the
            // one rethrown to the caller.
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                // Only the connection opened here is closed; a failure while closing surfaces as
                // GenericException even after a successful commit.
                if (closeConnection) {
                    trx.closeConnection();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new GenericException(e1);
            }
        }
    }

    /**
     * Batch counterpart of registrarLog. It writes one NotaFiscalLoteLog row with the batch status
     * before and after, under the same own-or-caller transaction rule and with the same rollback
     * and rethrow on failure. Batch log rows do not feed getQuantidadeTentativas, which counts
     * only note log rows.
     */
    @Override
    public void registrarLogLote(NotaFiscalLote lote, String operacao, String descricao, String mensagemRetorno, String loteStatusAnterior, String loteStatusNovo, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        boolean closeConnection = false;
        if (trx == null) {
            trx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trx.startTransaction();
            // Both the batch and the acting user must carry ids before anything is written; either
            // missing aborts with a GenericException.
            if (lote == null || lote.getIdNotaFiscalLote() == null) {
                throw new GenericException("Nenhuma NFS-e informada.");
            }
            if (usuario == null || usuario.getIdUsuario() == null) {
                throw new GenericException("Nenhum Usuário informado.");
            }
            NotaFiscalLoteLog log = new NotaFiscalLoteLog();
            log.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());
            log.setDadosBasicos(usuario, true);
            log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            log.setDescricao(descricao);
            log.setOperacao(operacao);
            log.setMensagemRetorno(mensagemRetorno);
            log.setLoteStatusAnterior(loteStatusAnterior);
            log.setLoteStatusNovo(loteStatusNovo);
            trx.insert(log, usuario);
            if (closeConnection) {
                trx.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                if (closeConnection) {
                    trx.closeConnection();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new GenericException(e1);
            }
        }
    }

    @Override
    public void replicarNotas(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException {
    }

    /**
     * Builds an unsaved note from the service and company after checking every argument. It
     * assigns no id and writes nothing, so callers set the id, taker and amounts and insert the
     * note themselves. geraNotaFiscal's private overload and gerarNotasByGuias are the callers
     * shown here.
     */
    protected NotaFiscal criaNotaFiscal(NotaFiscalServico servico, NotaFiscalEmpresa empresa, Org org, Usuario usuario, Timestamp dataEmissao, Date dataCompetencia, Transaction trx) throws RemoteException, GenericException {
        // Checks run in a fixed order and the first missing piece is named in the message. A
        // company without a gateway id is refused, because later sending needs one.
        if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
            throw new GenericException("Nenhuma Empresa da NFS-e informada.");
        }

        if (empresa.getIdNotaFiscalServicoGateway() == null) {
            throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
        }

        if (servico == null || servico.getIdNotaFiscalServico() == null) {
            throw new GenericException("Nenhum Serviço informado.");
        }
        if (usuario == null || usuario.getIdUsuario() == null) {
            throw new GenericException("Nenhum Usuário informado.");
        }
        if (org == null || org.getIdOrg() == null) {
            throw new GenericException("Nenhuma Org informada.");
        }
        if (dataEmissao == null) {
            throw new GenericException("Nenhuma Data de Emissão informada para a NFS-e.");
        }
        if (dataCompetencia == null) {
            throw new GenericException("Nenhuma Data de Competência informada para a NFS-e.");
        }
        // The service's status text must be exactly ATIVO. An inactive service stops creation
        // whichever emission path reaches this point.
        if (!"ATIVO".equals(servico.getStatus())) {
            throw new GenericException("O serviço " + servico.getDescricao() + " não está ATIVO no sistema.");
        }
        // With the company flag set to 1, the emission timestamp is rebuilt from the competence
        // date's milliseconds. Emission and competence then fall on the same instant, whatever
        // dataEmissao the caller passed.
        if (Validate.eq(empresa.getUtilizarDataEmissaoIgualACompetencia(), 1)) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dataCompetencia);
            dataEmissao = new Timestamp(cal.getTimeInMillis());
        }

        // Every new note starts unsent and awaiting release, with processing waiting, processando
        // 0 and situation ATIVA. Release, either by the user or through isLiberarParaTransmissao,
        // later moves it to AGUARDANDO_ENVIO.
        NotaFiscal nota = new NotaFiscal();
        nota.setEnviada(0);
        nota.setDataEmissao(dataEmissao);
        nota.setDataCompetencia(dataCompetencia);
        nota.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
        nota.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
        nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO);
        nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);

        nota.setProcessando(0);
        nota.setSituacao("ATIVA");

        nota.setDiscriminacaoServico(servico.getDescricao());
        nota.setAliquota(servico.getAliquota());
        // A service without an ISS rate yields 0.0 instead of null, so later arithmetic and the
        // AliquotaISS tx2 line always have a number.
        if (servico.getAliquotaIss() == null)
            nota.setAliquotaIss(0.0);
        else
            nota.setAliquotaIss(servico.getAliquotaIss());
            
        // The company's deduction factor and reduction percentage travel with the note, where
        // NotaFiscalUtil.calculaNotaFiscal can use them when the base is computed.
        nota.setBaseCalculoFatorDeducao(empresa.getBaseCalculoFatorDeducao());
        nota.setBaseCalculoPercentualReducao(empresa.getBaseCalculoPercentualReducao());

        // ISS, retained ISS and both discounts start cleared. The caller's valuation branch and
        // NotaFiscalUtil.calculaNotaFiscal fill them afterwards.
        nota.setValorIss(null);
        nota.setValorIssRetido(null);
        nota.setValorDescontoIncondicionado(null);
        nota.setValorDescontoCondicionado(null);
        // ISS retention is inherited from the service. It later decides the retained ISS share of
        // each transaction link and the IssRetido tx2 line.
        nota.setIssRetido(servico.getIssRetido());
        nota.setDadosBasicos(usuario, true);
        nota.setId_org(org.getIdOrg());
        nota.setIdUsuarioEmissao(usuario.getIdUsuario());
        // A random UUID fills idIntegracao. However, the tx2 files send IdIntegracao as the note's
        // numeric id, and gateway queries filter on that id. processaRetornoTecnoSpeed later
        // overwrites this field with whatever integration id the gateway returns.
        nota.setIdIntegracao(UUID.randomUUID().toString());
        return nota;
    }

	/**
	 * Public entry for manual and automated emission. After the argument checks it keeps only
	 * eligible transactions and sends those with active retention guides to gerarNotasByGuias. The
	 * rest get one note per transaction or one note per taker group. Everything runs in one
	 * transaction opened here and committed once at the end, so a failure on any note rolls back
	 * every note created in the call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void geraNotaFiscal(ArrayList<Transacao> transacoes, NotaFiscalServico servico, NotaFiscalEmpresa empresa, Date dataCompetencia, String opcaoTipoResponsavel, boolean isAgruparMesmoPagador, Org org, Usuario usuario, boolean isLiberarParaTransmissao) throws RemoteException, GenericException {
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new GenericException("Nenhuma Empresa da NFS-e informada.");
		}
		if (empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		// An empty list fails before any database work, so no transaction is opened for nothing.
		if (Validate.isEmpty(transacoes)) {
			throw new GenericException("Nenhuma Transação para a emissão da NFS-e.");
		}
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum Serviço informado.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum Usuário informado.");
		}
		if (org == null || org.getIdOrg() == null) {
			throw new GenericException("Nenhuma Org informada.");
		}
		if (dataCompetencia == null) {
			throw new GenericException("Nenhuma Data de Competência informada.");
		}
		if (Validate.isNullOrEmpty(opcaoTipoResponsavel)) {
			throw new GenericException("Nenhuma forma de seleção do tomador foi informada.");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// The service is reloaded inside the transaction, so a status changed since the screen
			// loaded it is honoured.
			servico = super.findByOnlyPrimaryKey(servico, trxx, usuario);
			if (!"ATIVO".equals(servico.getStatus())) {
				throw new GenericException("O serviço " + servico.getDescricao() + " não está ATIVO no sistema.");
			}
			// The filter drops transactions already tied to a note that is authorized, registered,
			// sent, in send error or in any AGUARDANDO state. It keeps only active receivables
			// (operation '+') with a nonzero original value.
			String whereBulk = " and t.id_transacao not in ("
					// Transações que já possuem NFS-e autorizada, registrada, enviada, com erro de envio ou aguardando
					// não podem se repetir na emissão das Notas Fiscais.
					+ "\t\t\tselect "
					+ "\t\t\t\tnft.id_transacao "
					+ "\t\t\tfrom "
					+ "\t\t\t\ttb_nota_fiscal_transacao nft "
					+ "\t\t\t\t\tjoin tb_nota_fiscal nf2 on (nf2.id_nota_fiscal = nft.id_nota_fiscal) "
					+ "\t\t\twhere "
					+ "\t\t\t\tnft.id_transacao = t.id_transacao "
					+ "\t\t\t\t\tand "
					+ "\t\t\t\t( "
					+ "\t\t\t\t\tnf2.nfse_status in ('AUTORIZADA', 'REGISTRADA', 'ERRO_ENVIO', 'ENVIADA') "
					+ "\t\t\t\t\tOR "
					+ "\t\t\t\t\tnf2.nfse_status LIKE 'AGUARDANDO%' "
					+ "\t\t\t\t) "
					+ "\t) and t.operacao = '+' and t.valor_original <> 0 and t.status = 'ATIVO' ";
			ArrayList<Transacao>	transacoesNovas = new ArrayList<Transacao>(0);
			// bulkSelect re-reads the given transactions with that filter. From here on the list
			// holds database copies, not the objects the caller passed.
			transacoes = super.bulkSelect(transacoes, whereBulk, trxx, usuario);
			for (Transacao tr : transacoes) {
				// One transaction without an id aborts the whole call rather than being skipped.
				if (tr.getIdTransacao() == null) {
					throw new GenericException("Existem transações sem o ID informado.");
				}
				// The eligibility rules are applied again in memory on the reloaded rows, and the
				// survivors go to transacoesNovas.
				if (tr != null && !Transacao.CANCELADO.equals(tr.getStatus()) && !"-".equals(tr.getOperacao()) && tr.getValorOriginal().doubleValue() != 0) {
					transacoesNovas.add(tr);
					// A single BAIXADA transaction turns grouping off for the entire batch, so
					// every transaction then gets its own note.
					if (Transacao.BAIXADA.equals(tr.getSituacao())) {
						isAgruparMesmoPagador = false;
					}
				}
			}
			// When the filters leave nothing, the call fails instead of committing an empty run.
			if (Validate.isEmpty(transacoesNovas)) {
				throw new GenericException("As transações selecionadas não são elegíveis para a emissão de novas Notas Fiscais.");
			}
			transacoes.clear();
			transacoes.addAll(transacoesNovas);
			// Transactions holding an active retention guide are emitted from the guide, one note
			// per guide. They are removed from the list below so they are not emitted a second
			// time.
			List<NotaFiscalGuiaRetencao> guias = notaFiscalGuiaRetencaoManager.findGuiasRetencaoAtivasByListTransacao(transacoes, trxx);
			ArrayList<Transacao>	transacoesToRemove = new ArrayList<Transacao>(0);
			for (NotaFiscalGuiaRetencao g: guias) {
				// Each guide is matched to the first transaction with the same id; a guide whose
				// transaction is not in the list marks nothing for removal but is still passed to
				// gerarNotasByGuias.
				Optional<Transacao> ff = transacoes.stream().filter(x -> x.getIdTransacao().equals(g.getIdTransacao())).findFirst();
				if (ff.isPresent()) {
					transacoesToRemove.add(ff.get());
				}
			}
			if (!guias.isEmpty()) {
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
				// The gateway configuration is read with a null transaction, outside trxx. It is
				// passed on to gerarNotasByGuias only for its release validation.
				configGateway = this.findByOnlyPrimaryKey(configGateway, null);
				// Passing trxx makes the guide notes commit or roll back together with the regular
				// notes of this call.
				this.gerarNotasByGuias((ArrayList<NotaFiscalGuiaRetencao>) guias, configGateway, org, dataCompetencia, isLiberarParaTransmissao, opcaoTipoResponsavel, trxx, usuario);
			}
			transacoes.removeAll(transacoesToRemove);
			if (!transacoes.isEmpty()) {
				// Per-transaction mode: the taker starts as the payer and is replaced according to
				// opcaoTipoResponsavel. For example, with
				// UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO, a transaction with payer 3
				// and responsible 7 is billed to 7. One with payer 3 and no responsible is billed
				// to 3.
				if (!isAgruparMesmoPagador) {
					for (Transacao tr : transacoes) {
						ArrayList<Transacao>	aux = new ArrayList<Transacao>(0);
						aux.add(tr);
						Integer idTomadorNFSe = tr.getIdPagador();
						if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdResponsavel() != null ? tr.getIdResponsavel() : tr.getIdPagador();
						} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdResponsavel();
						} else if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_TRANSACAO.equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdPagador();
						} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel) || NotaFiscal.UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(tr.getIdPagador());
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							// The last argument limits the lookup to a single row, so a payer with
							// several current responsibles takes whichever row the query returns
							// first.
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							
							// If a row is found, its responsible becomes the taker. If not, the
							// strict option leaves no taker, while the combined option falls back
							// to the transaction's own responsible, which may also be null.
							if (Validate.isNotEmpty(result)) {
								idTomadorNFSe = result.get(0).getIdResponsavel();
							} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)){
								idTomadorNFSe = null;
							} else {
								idTomadorNFSe = tr.getIdResponsavel();
							}
						}
						// Transactions left without a taker are skipped silently; no error or log
						// entry marks them.
						if (idTomadorNFSe == null) {
							continue;
						}
						// isRefreshObjects is false because the service was just reloaded, and
						// passing trxx keeps each note inside this call's transaction.
						this.geraNotaFiscal(idTomadorNFSe, aux, servico, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);
					}
				} else {
					// Grouping mode: one map entry per taker id, each holding the transactions of
					// one note. HashMap gives no fixed emission order across takers.
					Map<Integer, ArrayList<Transacao>> notasEmitir = new HashMap<Integer, ArrayList<Transacao>>(0);
					// Keys are the responsible when present, else the payer; each key then
					// collects transactions whose payer or responsible equals it. Example: T1
					// (payer 3, responsible 7) and T2 (payer 7, no responsible) both give key 7
					// and share one note. T3 (payer 3, responsible 7) next to T4 (payer 3, no
					// responsible) gives keys 7 and 3, and T3 matches both groups.
					if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							Integer idPagador = tr.getIdResponsavel() != null ? tr.getIdResponsavel() : tr.getIdPagador();
							if (!pagadores.contains(idPagador)) {
								pagadores.add(idPagador);
							}
						}
						for (Integer idPagador : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador() != null && tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								} else if (tr.getIdResponsavel() != null && tr.getIdResponsavel().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							notasEmitir.put(idPagador, agrupadas);
						}
					} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
						// Transactions without a responsible are left out of every group in this
						// option.
						transacoes = Sorter.sortBy2("idResponsavel", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (tr.getIdResponsavel() == null || pagadores.contains(tr.getIdResponsavel())) {
								continue;
							}
							pagadores.add(tr.getIdResponsavel());
						}
						for (Integer idResponsavel : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (idResponsavel.equals(tr.getIdResponsavel())) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							// Each group is ordered by due date before emission. The private
							// geraNotaFiscal re-reads the transactions ordered by
							// t.data_vencimento in any case.
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavel, agrupadas);
						}
					} else if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_TRANSACAO.equals(opcaoTipoResponsavel)) {
						// Groups by payer id alone. getIdPagador is dereferenced for every
						// transaction, so each one here must carry a payer.
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (!pagadores.contains(tr.getIdPagador())) {
								pagadores.add(tr.getIdPagador());
							}
						}
						for (Integer idPagador : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idPagador, agrupadas);
						}
					} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)) {
						// Payers without a current financial responsible are dropped. Each group
						// is keyed by the responsible found, so if two payers resolve to the same
						// responsible, put replaces the first payer's group with the second's.
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (!pagadores.contains(tr.getIdPagador())) {
								pagadores.add(tr.getIdPagador());
							}
						}
						for (Integer idPagador : pagadores) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(idPagador);
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							if (Validate.isEmpty(result)) {
								continue;
							}
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(result.get(0).getIdResponsavel(), agrupadas);
						}
					} else if (NotaFiscal.UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)) {
						// Groups by the transaction's responsible, then checks whether that
						// responsible is itself registered as a payer with a current financial
						// responsible. If so, the note goes to that person; otherwise it goes to
						// the transaction's responsible.
						transacoes = Sorter.sortBy("idResponsavel", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (tr.getIdResponsavel() != null && !pagadores.contains(tr.getIdResponsavel())) {
								pagadores.add(tr.getIdResponsavel());
							}
						}
						for (Integer idResponsavel : pagadores) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(idResponsavel);
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							Integer idResponsavelParaNFSe = idResponsavel;
							if (!Validate.isEmpty(result)) {
								idResponsavelParaNFSe = result.get(0).getIdResponsavel();
							}
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (idResponsavel.equals(tr.getIdResponsavel())) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavelParaNFSe, agrupadas);
						}
					}
					// Grouping that yields nothing fails with the option's text in the message; an
					// unrecognised option ends here as well.
					if (notasEmitir.isEmpty()) {
						throw new GenericException("Nenhuma NFS-e para emitir utilizando o agrupamento: " + opcaoTipoResponsavel);
					}
					// One note per map entry. The key is the taker and the value is the group of
					// transactions, which the private overload re-reads before use.
					Iterator<Map.Entry<Integer, ArrayList<Transacao>>>	iterator = notasEmitir.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, ArrayList<Transacao>>	entry = iterator.next();
						this.geraNotaFiscal(entry.getKey(), entry.getValue(), servico, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);
					}
				}
			}
			// The only commit of the call. The finally block closes this connection on every path,
			// and a close failure is rethrown.
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection();} catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}

  /**
   * Automatic emission for one transaction, run as the user who last changed it. It returns
   * quietly, writing only to the inherited logger, when the org lacks exactly one matching active
   * company, a gateway with automation and a taker option, or exactly one service tied to the
   * transaction's items. Otherwise it records a NotaFiscalAutomacao entry and calls geraNotaFiscal
   * with today as competence, no grouping and immediate release.
   */
  public void geraNotaFiscalAutomatizada(Transacao transacao) throws RemoteException, GenericException {
    if(transacao == null || transacao.getIdTransacao() == null){
      throw new GenericException("Nenhuma transação informada");
    }

    boolean temErro = false;
    String msgErro = null;
    try{
      Usuario usuario = new Usuario();
      // The acting user is the transaction's last modifier. That user's org is then forced to the
      // transaction's org so the org-scoped queries below see the right data.
      usuario.setIdUsuario(transacao.getId_usuario_alteracao());
      usuario = findByOnlyPrimaryKey(usuario, null);
      if(usuario == null || usuario.getIdUsuario() == null){
        throw new GenericException("Usuário não encontrado.");
      }
      usuario.setId_org(transacao.getId_org());

      // The company setting situacao_transacao_para_nota_fiscal must contain ABERTAS for an open
      // transaction, or RECEBIDAS for a paid or partly paid one. Any other situation produces the
      // pattern '', which SQL LIKE matches only against an empty setting.
      List<NotaFiscalEmpresa> empresa = findByOthersFields(new NotaFiscalEmpresa(), usuario,
          " ne.situacao_transacao_para_nota_fiscal like '"+(Transacao.ABERTO.equals(transacao.getSituacao()) ? "%ABERTAS%" : (Transacao.PAGO.equals(transacao.getSituacao()) || Transacao.PARCIAL.equals(transacao.getSituacao()) ? "%RECEBIDAS%" : ""))+"' "+
          " and ne.id_nota_fiscal_empresa in ( " +
          " \tselect "+
          "\t\t\tneo1.id_nota_fiscal_empresa "+
          "\t\tfrom "+
          "\t\t\ttb_nota_fiscal_empresa_org neo1  " +
          "\twhere  "+
          "\t\tneo1.id_nota_fiscal_empresa = ne.id_nota_fiscal_empresa "+
          "\t\t\tand neo1.id_org = "+transacao.getId_org() +
          " ) AND ne.status = 'ATIVO' ", null, null);
      // These early returns happen before any automation record is written. The finally block
      // therefore finds no AGUARDANDO record to close, unless one was left by an earlier run.
      if(empresa == null || empresa.isEmpty()){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrada nenhuma empresa ATIVA para a organização da parcela.");
        return;
      }
      // More than one active company for the org is treated like none: nothing is emitted, and
      // only the logger says why.
      if(empresa.size() > 1){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não existe uma única Empresa ATIVA para a organização da parcela.");
        return;
      }else if(empresa.get(0).getIdNotaFiscalServicoGateway() == null){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrado a configuração do gateway associado a empresa da parcela.");
        return;
      }
      NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(empresa.get(0).getIdNotaFiscalServicoGateway());
      configGateway = findByOnlyPrimaryKey(configGateway, usuario);
      if(configGateway == null){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrado a configuração do gateway associado a empresa da parcela.");
        return;
      }else if(!Validate.eq(configGateway.getHabilitarAutomatizacao(),1) || Validate.isNullOrEmpty(configGateway.getTomadorAutomatizacao())){
        logger("Configuração de automatização/tomador do gateway não está habilitada ou não foi encontrada.");
        return;
      }

      // The service must belong to the company, be active, and be linked through
      // tb_nota_fiscal_service_plano_conta to the plan of some item of this transaction.
      List<NotaFiscalServico> servico = findByOthersFields(new NotaFiscalServico(), usuario,
          " nf_ser.id_nota_fiscal_empresa = "+empresa.get(0).getIdNotaFiscalEmpresa()+" and nf_ser.status = 'ATIVO' " +
          " and nf_ser.id_nota_fiscal_servico in ( " +
          " \tselect "+
          "\t\t\tnspc1.id_nota_fiscal_servico "+
          " \tfrom  "+
          "\t\ttb_nota_fiscal_servico_plano_conta nspc1  "+
          "\t\tinner join tb_transacao_item ti1 on (ti1.id_plano_conta = nspc1.id_plano_conta) " +
          " \twhere "+
          "\t\t\tnspc1.id_nota_fiscal_servico = nf_ser.id_nota_fiscal_servico " +
          " \t\tand ti1.id_transacao = "+transacao.getIdTransacao()+
          " ) ", null, null);

      // Exactly one such service is required; ambiguity or absence both end the run with a logger
      // message.
      if(servico.isEmpty() || servico.size() != 1){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não existe um único Serviço vinculado a Empresa e a um Plano de Conta correto.");
        return;
      }

      ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
      transacoes.add(transacao);

      Org org = new Org(transacao.getId_org());
      org = findByOnlyPrimaryKey(org, usuario);
      if(org == null || org.getIdOrg() == null){
        throw new GenericException("Organização não encontrada.");
      }
      // An existing record that is not in ERRO is reused. Otherwise a new AGUARDANDO record is
      // inserted, which the finally block later completes.
      NotaFiscalAutomacao nfa = new NotaFiscalAutomacao();
      nfa.setIdTransacao(transacao.getIdTransacao());
      nfa = findByPrimaryKey(nfa, usuario, " nfa.status not in ('ERRO') ");
      if(nfa == null || nfa.getIdNotaFiscalAutomacao() == null){
        nfa = new NotaFiscalAutomacao();
        nfa.setIdNotaFiscalAutomacao(getGen(nfa));
        nfa.setIdTransacao(transacao.getIdTransacao());
        nfa.setStatus(NotaFiscalAutomacao.AGUARDANDO);
        nfa.setMensagemErro("");
        nfa.setDadosBasicos(usuario, true);
        insert(nfa, usuario);
      }

      // Today's date is the competence, grouping is off, and the note is released for transmission
      // as soon as it passes validation.
      geraNotaFiscal(transacoes, servico.get(0), empresa.get(0), DateUtil.getSQLDate(), configGateway.getTomadorAutomatizacao(), false, org, usuario, true);
    }catch (Exception e) {
      e.printStackTrace();
      temErro = true;
      // When the exception has no message, the stack trace text is stored as the error message
      // instead.
      msgErro = !Validate.isNullOrEmpty(e.getMessage()) ? e.getMessage() : Arrays.toString(e.getStackTrace());
      throw new GenericException(e);
    }finally{
      // Closes the pending automation record and, on success, removes the earlier error records
      try{
        NotaFiscalAutomacao nfa = new NotaFiscalAutomacao();
        nfa.setIdTransacao(transacao.getIdTransacao());
        nfa.setStatus(NotaFiscalAutomacao.AGUARDANDO);
        // The pending record is found by transaction id and AGUARDANDO status. Its own last
        // modifier becomes the user for the update.
        nfa = findByPrimaryKey(nfa, null);
        if(nfa != null && nfa.getIdNotaFiscalAutomacao() != null){
          Usuario usuario = new Usuario();
          usuario.setIdUsuario(nfa.getId_usuario_alteracao());
          usuario = findByOnlyPrimaryKey(usuario, null);
          // The record becomes ERRO or CONCLUIDO according to whether the emission threw, and
          // keeps the captured message, which is null after success.
          nfa.setStatus(temErro ? "ERRO" : "CONCLUIDO");
          nfa.setMensagemErro(msgErro);
          nfa.setDadosBasicos(usuario, false);
          update(nfa, usuario);
          // Earlier ERRO records of this transaction are deleted only after a successful run. A
          // failure keeps them and marks this record ERRO as well.
          if(!temErro){
            NotaFiscalAutomacao log = new NotaFiscalAutomacao();
            log.setIdTransacao(transacao.getIdTransacao());
            log.setStatus(NotaFiscalAutomacao.ERRO);
            ArrayList<NotaFiscalAutomacao> logs = findByOthersFields(log, usuario);
            if(!logs.isEmpty()){
              deleteAll(logs, usuario);
            }
          }
        }
      }catch (Exception e) {
        // Errors while closing the record are only printed, so they never replace the exception
        // thrown by the emission itself.
        e.printStackTrace();
      }
    }
  }

  // Replaces the tags of the service's description format with the data of the given transactions
  protected NotaFiscal processaTagsDiscriminacaoServicos(NotaFiscal nota, NotaFiscalServico servico, ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
    // Replaces tags in the service's template in a fixed order. List-valued tags join one entry
    // per transaction with commas and drop the leading comma; for example, parcels 2 and 3 turn
    // #NUM_PARCELA into "2,3". A tag whose branch does not run stays in the text as written.
    String discriminacao = servico.getFormatoDiscriminacaoServico();

    // Fresh formatters per call keep SimpleDateFormat state out of any sharing between threads.
    SimpleDateFormat sdfPadrao = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfMesAno = new SimpleDateFormat("MM/yyyy");

    if(discriminacao.contains("#DESCRICAO_SERVICO")){
      discriminacao = discriminacao.replace("#DESCRICAO_SERVICO", servico.getDescricao());
    }

    // Each transaction's due date contributes its MM/yyyy text, in list order; duplicates are
    // kept, so two transactions due in the same month repeat that month.
    if(discriminacao.contains("#MES_ANO")){
      String meses = "";
      for(Transacao transacao : transacoes){
        meses += ","+sdfMesAno.format(transacao.getDataVencimento());
      }
      meses = meses.replaceFirst(",", "");
      // replaceAll reads the tag as a regular expression, which is harmless for these letters. It
      // also reads the replacement as a pattern, where $ and \ are special.
      discriminacao = discriminacao.replaceAll("#MES_ANO", meses);
    }

    // The parcel numbers are joined as stored; a transaction with no parcel number contributes the
    // text its getter yields through string concatenation.
    if(discriminacao.contains("#NUM_PARCELA")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        descricao += ","+transacao.getNumeroParcela();
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#NUM_PARCELA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#NUM_PARCELA", "");
      }
    }

    if(discriminacao.contains("#DATA_COMPETENCIA")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        if(transacao.getDataCompetencia() != null){
          descricao += ","+sdfPadrao.format(transacao.getDataCompetencia());
        }
      }
      // Transactions without a competence date add nothing, so the tag becomes empty only when
      // none of them has one.
      if(!Validate.isNullOrEmpty(descricao)){
        descricao = descricao.replaceFirst(",", "");
        discriminacao = discriminacao.replaceAll("#DATA_COMPETENCIA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#DATA_COMPETENCIA", "");
      }
    }

    // This tag is replaced only when the service has a positive tax rate; otherwise #VALOR_TRIBUTO
    // stays in the text. The amount is the sum of the transactions' values times the rate divided
    // by 100, both done through FinanceiroUtil with two decimal places.
    if(discriminacao.contains("#VALOR_TRIBUTO") && servico.getAliquotaTributos() != null && servico.getAliquotaTributos() > 0){
      String descricao = "";
      Double valor = 0.;
      for(Transacao transacao : transacoes){
        if(transacao.getValor() != null){
          valor += transacao.getValor();
        }
      }
      // The dollar sign is escaped because replaceAll would otherwise take "$ " as a group
      // reference in the replacement text.
      descricao += "Valor aprox. dos tributos: R\\$ "+FinanceiroUtil.multiplica(valor, FinanceiroUtil.divide(servico.getAliquotaTributos(), 100., 2), 2) + " ("+servico.getAliquotaTributos()+"%)";
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#VALOR_TRIBUTO", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#VALOR_TRIBUTO", "");
      }
    }

    // Every transaction's due date is listed as dd/MM/yyyy, in the order the caller's list holds
    // them.
    if(discriminacao.contains("#DATA_VENCIMENTO")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        descricao += ","+sdfPadrao.format(transacao.getDataVencimento());
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#DATA_VENCIMENTO", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#DATA_VENCIMENTO", "");
      }
    }

    // Lists the plan-of-accounts descriptions of the items of all these transactions. Unlike most
    // tags it uses replace, so the text is inserted literally.
    if(discriminacao.contains("#PLANOS_CONTA")){
      TransacaoItem ti = new TransacaoItem();
      String where = " AND ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ";
      ArrayList<TransacaoItem> itens = super.findByOthersFields(ti, usuario, where, " pc.descricao ", " ti.id_plano_conta ", null);
      String descricao = "";
      for(TransacaoItem i : itens){
        descricao += ","+i.get_descricaoPlanoConta();
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replace("#PLANOS_CONTA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#PLANOS_CONTA", "");
      }
    }

    // Boletos come from the links of these transactions, skipping cancelled ones, ordered by
    // boleto id. #COD_BOLETO lists boleto ids and #NOSSO_NUMERO lists number-digit pairs such as
    // "1234-5".
    if(discriminacao.contains("#NOSSO_NUMERO") || discriminacao.contains("#COD_BOLETO")){
      BoletoTransacao bt = new BoletoTransacao();
      String where = " bt.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") and b.status <> 'CANCELADO' ";
      ArrayList<BoletoTransacao> itens = super.findByOthersFields(bt, usuario, where, " b.id_boleto ", null);
      String nossosNumeros = "";
      String codigosBoletos = "";
      for(BoletoTransacao i : itens){
        if(discriminacao.contains("#COD_BOLETO")){
          codigosBoletos += ","+i.getIdBoleto();
        }
        if(discriminacao.contains("#NOSSO_NUMERO")){
          nossosNumeros += ","+i.get_nossoNumero()+"-"+i.get_digitoVerificador();
        }
      }
      nossosNumeros = nossosNumeros.replaceFirst(",", "");
      codigosBoletos = codigosBoletos.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(codigosBoletos)){
        discriminacao = discriminacao.replaceAll("#COD_BOLETO", codigosBoletos);
      }else{
        discriminacao = discriminacao.replaceAll("#COD_BOLETO", "");
      }
      if(!Validate.isNullOrEmpty(nossosNumeros)){
        discriminacao = discriminacao.replaceAll("#NOSSO_NUMERO", nossosNumeros);
      }else{
        discriminacao = discriminacao.replaceAll("#NOSSO_NUMERO", "");
      }
    }

    // The gateway is reached through the service's own gateway id, which may differ from the one
    // the company points to.
    NotaFiscalServicoGateway configGateway = null;
    if(servico.get_idNotaFiscalServicoGateway() != null){
      configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(servico.get_idNotaFiscalServicoGateway());
      configGateway = findByOnlyPrimaryKey(configGateway, usuario);
    }

    // When the gateway enables the approximate-tax notice, a ";" is ensured at the end and the
    // notice is appended with every dot turned into a comma, so "R$12.5 (13.45%)" is written
    // "R$12,5 (13,45%)". It reads nota.getValorServicos, so the amounts must be set before this
    // method runs.
    if((configGateway != null && Validate.eq(configGateway.getHabilitarValorAproximadoTributos(),1))){
      if(!discriminacao.substring(discriminacao.length() -1).equals(";")){
        discriminacao += ";";
      }
      Double valor = FinanceiroUtil.multiplica(FinanceiroUtil.divide(configGateway.getAliquotaValorAproximadoTributos(), 100., 2), nota.getValorServicos(), 2);
      String valorTributos = " Valor aproximado dos tributos R$"+valor+" ("+configGateway.getAliquotaValorAproximadoTributos()+"%) Fonte IBPT";
      discriminacao += valorTributos.replace(".", ",");
    }

    // Only items without a convenio are listed here, and only items with one under
    // #DESCRICAO_CONVENIO, so the two tags split the same items between them.
    if(discriminacao.contains("#DESCRICAO_ITENS_TRANSACAO")){
      TransacaoItem ti = new TransacaoItem();
      ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario, " and ti.id_convenio is null and ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ", null, " ti.descricao ", null);
      if(!itens.isEmpty()){
        discriminacao = discriminacao.replace("#DESCRICAO_ITENS_TRANSACAO", StringUtil.commafyStrings(itens, "descricao"));
      }else{
        discriminacao = discriminacao.replace("#DESCRICAO_ITENS_TRANSACAO", "");
      }
    }

    if(discriminacao.contains("#DESCRICAO_CONVENIO")){
      TransacaoItem ti = new TransacaoItem();
      ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario, " and ti.id_convenio is not null and ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ", null, " ti.descricao ", null);
      if(!itens.isEmpty()){
        discriminacao = discriminacao.replace("#DESCRICAO_CONVENIO", StringUtil.commafyStrings(itens, "descricao"));
      }else{
        discriminacao = discriminacao.replace("#DESCRICAO_CONVENIO", "");
      }
    }

    // The text is cut to its first 1999 characters only after every tag and notice is in place, so
    // a long list can push the end of the template out.
    if(discriminacao.length() > 1999){
      discriminacao = discriminacao.substring(0, 1999);
    }

    nota.setDiscriminacaoServico(discriminacao);
    return nota;
  }
	
	
	/**
	 * Creates and stores one note for the given transactions and taker. It re-reads the
	 * transactions and derives the amounts by the company's considerarComoValorDaNotaFiscal rule.
	 * It then fills the description tags, inserts the note and one NotaFiscalTransacao per linked
	 * transaction with its share of services and ISS, and logs the creation. It follows the
	 * own-or-caller transaction rule; the public geraNotaFiscal passes its own transaction, so the
	 * commit happens there.
	 */
	private void geraNotaFiscal(
			Integer idPagador, 
			ArrayList<Transacao> transacoes, 
			NotaFiscalServico servico, 
			NotaFiscalEmpresa empresa,
			Date dataCompetencia,
			Org org, Usuario usuario,
			Transaction trx, 
			boolean isRefreshObjects,
			boolean isLiberarParaTransmissao) throws RemoteException, GenericException {
		boolean closeConnection = false;
		if (trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}	  
		try {
			try{	
				trx.startTransaction();
				
				//Valida parâmetros
				if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
					throw new GenericException("Nenhuma Empresa da NFS-e informada.");
				}
				if(empresa.getIdNotaFiscalServicoGateway()==null){
					throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
				}
				if (Validate.isEmpty(transacoes)){
					throw new GenericException("Nenhuma Transação para a emissão da NFS-e.");
				}
				if (servico==null || servico.getIdNotaFiscalServico()==null){
					throw new GenericException("Nenhum Serviço informado.");
				}
				if (usuario==null || usuario.getIdUsuario()==null){
					throw new GenericException("Nenhum Usuário informado.");
				}
				if (org==null || org.getIdOrg()==null){
					throw new GenericException("Nenhuma Org informada.");
				}
				if (dataCompetencia==null){
					throw new GenericException("Nenhuma Data de Competência informada.");
				}
				
				// The gateway configuration comes from the company. It drives calculaNotaFiscal,
				// the validation checks and, later, the tag processing.
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
				configGateway = findByOnlyPrimaryKey(configGateway, usuario);
				
				
				// A gateway id that no longer resolves to a configuration stops emission here.
				if(configGateway==null || configGateway.getIdNotaFiscalServicoGateway()==null){
					throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
				}
				
				// atualizar objetos. garantir integridade do que vem da base de dados
				Perfil tomador = new Perfil();
				tomador.setIdPerfil(idPagador);
				tomador = super.findByOnlyPrimaryKey(tomador, trx, usuario);
				
				// Callers that already hold a fresh service pass false to avoid another read.
				if (isRefreshObjects){
					servico = super.findByOnlyPrimaryKey(servico, trx, usuario);
				}
				
				if (!"ATIVO".equals(servico.getStatus())) {
					throw new GenericException("O serviço "+servico.getDescricao()+" não está ATIVO no sistema.");
				}
				
				// avaliar se as transações pode estar em outra nota!
				Transacao trn = new Transacao();
				trn.setId_org(org.getIdOrg());
				trn.setStatus(Transacao.ATIVO);
				// Re-reads the transactions, limited to this org, active, and not linked to any
				// note in one of the listed statuses, ordered by due date. The result replaces the
				// list passed in.
				String where = 
					" t.id_transacao not in( " +
						" select 	nx.id_transacao " +
						" from 	tb_nota_fiscal_transacao nx " +
							"join tb_nota_fiscal nf on (nf.id_nota_fiscal = nx.id_nota_fiscal) " +
						" where 	nx.id_transacao = t.id_transacao " +
						" and  nf.nfse_status IN ( " +
								" 'AGUARDANDO_LIBERACAO_ENVIO', " +
								" 'AGUARDANDO_ENVIO', " +
								" 'AGUARDANDO_CONSULTA', " +
								" 'AGUARDANDO_CANCELAMENTO', " +
								" 'AGUARDANDO_DESCARTE', " +
								" 'ERRO_ENVIO', " +
								" 'GERADA', " +
								" 'ENVIADA',"+
								" 'DENEGADA', " +
								" 'DISPENSADA', " +
								" 'AUTORIZADA', " +
								" 'REGISTRADA' " +
							" ) " +	
					") " +
					" and t.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ";
				transacoes = (ArrayList<Transacao>)findByOthersFields(trn, usuario, where, "t.data_vencimento", null);
				
				// If every transaction was taken by another note in the meantime, the call fails
				// rather than creating an empty note.
				if (Validate.isEmpty(transacoes)){
					throw new GenericException("Nenhuma transação encontrada para ser adicionada a NFS-e a ser emitida.");
				}
				
				TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				Transacao transacaoBaixada = null;
				// A BAIXADA transaction is allowed only when the company has the Palmas decree
				// flag or the ABERTAS_RECEBIDAS_BAIXADAS setting. The last BAIXADA transaction
				// seen is kept for the branch below.
				for (Transacao tr: transacoes){
					if (Transacao.BAIXADA.equals(tr.getSituacao()) && !Validate.eq(empresa.getDecretoNfseProuniPalmas(), 1) && !NotaFiscalEmpresa.ABERTAS_RECEBIDAS_BAIXADAS.equals(empresa.getSituacaoTransacaoParaNotaFiscal())){
						throw new GenericException("Não é possível emitir NFS-e para transações baixadas.");
					}
					// TransacaoManager loads each transaction's charges and discounts before any
					// valuation branch reads it.
					tr = tm.carregaEncargosEDescontos(tr, usuario);
					if(Transacao.BAIXADA.equals(tr.getSituacao())){
						transacaoBaixada = tr;
					}
				}
				
				// Emission is stamped with the current time, unless criaNotaFiscal replaces it
				// with the competence date.
				NotaFiscal nota = criaNotaFiscal(servico, empresa, org, usuario, new Timestamp( Calendar.getInstance().getTimeInMillis()), dataCompetencia, trx);
				// The id is generated before any link is built, because each NotaFiscalTransacao
				// carries it.
				nota.setIdNotaFiscal(super.getGen(nota));
				nota.setIdPerfilTomador(idPagador);
				ArrayList<NotaFiscalTransacao> transacoesNota = new ArrayList<NotaFiscalTransacao>(0);
				
				
				// BAIXADA branch: only the BAIXADA transaction is linked. Its convenio items that
				// are not lost after the due date are summed, and the sign is flipped for services
				// and unconditional discount, while the base stays 0. If those items are -300 and
				// -200, both amounts become 500. This branch skips the positive-value and
				// validation checks applied in the other branches.
				if(transacaoBaixada != null && (Validate.eq(empresa.getDecretoNfseProuniPalmas(), 1) || NotaFiscalEmpresa.ABERTAS_RECEBIDAS_BAIXADAS.equals(empresa.getSituacaoTransacaoParaNotaFiscal()))){
					TransacaoItem ti = new TransacaoItem();
					ti.setIdTransacao(transacaoBaixada.getIdTransacao());
					where = " ti.id_convenio is not null and coalesce(c.perde_apos_vencimento, 0) = 0 ";
					// Only convenio items whose convenio has no lose-after-due-date setting count
					// here; coalesce treats a missing setting as 0.
					ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>)findByOthersFields(ti, usuario, where, null, null);
					Double valorServicos = 0d, valorDescontosIncondicionados = 0d ;
					for (TransacaoItem tix : itens){
						valorServicos = FinanceiroUtil.soma(valorServicos, tix.getValor(),2);
						valorDescontosIncondicionados = FinanceiroUtil.soma(valorDescontosIncondicionados, tix.getValor(),2);
					}
					NotaFiscalTransacao nft = new NotaFiscalTransacao();
					nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
					nft.setIdTransacao(transacaoBaixada.getIdTransacao());
					nft.setIdNotaFiscal(nota.getIdNotaFiscal());
					nft.setDadosBasicos(usuario, true);
					nft.setId_org(org.getIdOrg());
					nft.set_valor(transacaoBaixada.getValor());
					nft.setPercentualTransacao(0d);
					
					transacoesNota.add(nft);
					nota.setValorBaseCalculo(0d);
					nota.setValorServicos(FinanceiroUtil.multiplica(valorServicos,-1d,2));
					nota.setValorDescontoCondicionado(0d);
					nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorDescontosIncondicionados,-1d,2));
					nota.setValorEncagosRecebidosTransacao(0d);
					
					// Each link's share is its transaction value over the sum of all transactions'
					// values, kept to 10 places; 400 over 1000 gives 0.4. Links with a zero value
					// keep no share.
					Double somaTransacoes = 0d;
					for (Transacao trr : transacoes){
						somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
					}
								
					for (NotaFiscalTransacao nt : transacoesNota){
						if (nt.get_valor().doubleValue() != 0d){
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
					}
					
					nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
					
				}else{
					// Mode CONVENIO2: receipts of paid or partly paid transactions give
					// punctuality discounts and charges. Regular items and REEMBOLSAVEL_FIES
					// convenio items add to valorTotal; other convenio items add to
					// valorConvenios. Base is their sum, services is valorTotal, and the
					// unconditional discount is the convenio sum with its sign flipped. With items
					// of 1000 and a convenio of -400, base is 600, services 1000 and the discount
					// 400.
					if(NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO2.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								// Only receipts in status ATIVO count; reversed or inactive
								// receipts leave the totals untouched.
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									// A convenio item marked to be lost after the due date is
									// ignored once the transaction's due date is before today,
									// unless the item's situation is PAGO.
									if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
										continue;
									}
									
									// The financing type is dereferenced for every convenio item,
									// so each one must carry a type. REEMBOLSAVEL_FIES items count
									// as billed service rather than as a deduction.
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						//acertar sinal dos valores
						nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						nota.setValorServicos(valorTotal);
						nota.setValorDescontoCondicionado(valorDescontosPontualidade);
						nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorConvenios, -1d,2));
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							if (nt.get_valor().doubleValue() != 0d){
								nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
							}
						}
						
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
					}else if (NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO3.equals(empresa.getConsiderarComoValorDaNotaFiscal())){

						// Mode CONVENIO3 uses the same receipt and item sums as CONVENIO2.
						// Services become valorTotal plus convenios, and the punctuality discounts
						// go to valorDescontosConcedidosTransacao. The base is set again after
						// calculaNotaFiscal, so whatever that call put there is replaced by the
						// same sum.
						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
										continue;
									}
									
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}

						nota.setValorServicos(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						nota.setValorDescontosConcedidosTransacao(valorDescontosPontualidade);
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							// In this mode every link gets a share, including links whose value is
							// zero.
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
						//ajustar valores da nota
						nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						
					}else if (NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_ENCARGOS.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						// Mode DEDUZINDO_ENCARGOS: open transactions contribute their
						// TransacaoDesconto rows. Paid ones contribute their receipts, plus their
						// TransacaoDesconto rows when the running punctuality total is still zero
						// or less. Every convenio item counts, with no lose-after-due-date rule.
						Double valorDescontosPontualidade = 0d;
						Double valorDescontosIncondicionais = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(!Transacao.PAGO.equals(tr.getSituacao()) && !Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoDesconto td = new TransacaoDesconto();
								td.setIdTransacao(tr.getIdTransacao());
								ArrayList<TransacaoDesconto> descontos = (ArrayList<TransacaoDesconto>) findByOthersFields(td, usuario, null, null, null);
								for (TransacaoDesconto desc : descontos){
									valorDescontosIncondicionais = FinanceiroUtil.soma(valorDescontosIncondicionais, desc.getValor()==null?0d:desc.getValor(), 2);
								}
							}else {
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
								
								
								// valorDescontosPontualidade accumulates across transactions, so
								// this test sees the totals of the earlier transactions as well as
								// this one.
								if(valorDescontosPontualidade<=0){
									TransacaoDesconto td = new TransacaoDesconto();
									td.setIdTransacao(tr.getIdTransacao());
									ArrayList<TransacaoDesconto> descontos = (ArrayList<TransacaoDesconto>) findByOthersFields(td, usuario, null, null, null);
									for (TransacaoDesconto desc : descontos){
										valorDescontosIncondicionais = FinanceiroUtil.soma(valorDescontosIncondicionais, desc.getValor()==null?0d:desc.getValor(), 2);
									}
								}
							}
							
							// The discounts gathered for this transaction are folded into the
							// punctuality total, and the temporary sum is reset for the next
							// transaction.
							valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade,valorDescontosIncondicionais,2);
							valorDescontosIncondicionais = 0d;
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());
							
							transacoesNota.add(nft);
						}
						
						// Services stay valorTotal, while both the granted and the unconditional
						// discount become punctuality plus the convenio amount made positive.
						// Example: total 1000, convenios -200 and punctuality 50 give services
						// 1000 and discounts 250.
						nota.setValorServicos(valorTotal);
						nota.setValorDescontosConcedidosTransacao(FinanceiroUtil.soma(valorDescontosPontualidade,(valorConvenios<0?valorConvenios*-1:valorConvenios),2));
						nota.setValorDescontoIncondicionado(FinanceiroUtil.soma(valorDescontosPontualidade,(valorConvenios<0?valorConvenios*-1:valorConvenios),2));
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						// The base is computed after calculaNotaFiscal and replaces its value:
						// total plus convenios minus punctuality, so the example above ends with a
						// base of 750.
						Double valorBaseCalculo = FinanceiroUtil.soma(valorTotal, valorConvenios, 2);
						valorBaseCalculo = FinanceiroUtil.subtrai(valorBaseCalculo, valorDescontosPontualidade, 2);
						nota.setValorBaseCalculo(valorBaseCalculo);
						
					}else if (NotaFiscalEmpresa.TRANSACAO_VALOR_SERVICO_DESCONTO_ALUNO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						// Mode SERVICO_DESCONTO_ALUNO: only items without a convenio count. The
						// base is that total minus punctuality discounts, which also become the
						// unconditional discount; with items of 800 and discounts of 30, the base
						// is 770 and the discount 30.
						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() == null){
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						nota.setValorBaseCalculo(FinanceiroUtil.subtrai(valorTotal, valorDescontosPontualidade, 2));
						nota.setValorServicos(valorTotal);
						
						nota.setValorDescontoCondicionado(0d);
						nota.setValorDescontoIncondicionado(valorDescontosPontualidade);
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
											
						for (NotaFiscalTransacao nt : transacoesNota){
							if (nt.get_valor().doubleValue() != 0d){
								nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
							}
						}
						
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
					}else{
						
						// The remaining modes pick the total per transaction. TRANSACAO_VALOR sums
						// current values and TRANSACAO_VALOR_ORIGINAL sums original values.
						// TRANSACAO_VALOR_RECEBIDO uses receipts for paid transactions and the
						// current value for open ones. TRANSACAO_VALOR_RECEBIDO_LIQUIDO uses
						// receipts or the amount still payable.
						// TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO uses receipts plus the item
						// split of CONVENIO2. An unrecognised mode leaves every total at 0.
						Double totalEfetivamenteRecebido = 0d;
						Double totalEncargosRecebidos = 0d;
						Double totalDescontosRecebidos = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						Double valorDescontoCondicional = 0d;
						
						
						for (Transacao tr : transacoes){
							// TRANSACAO_VALOR sums with four decimal places, while the
							// receipt-based modes sum with two.
							if(NotaFiscalEmpresa.TRANSACAO_VALOR.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								//Somar total da trasacao
								totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValor(),4);
								
							}else if (NotaFiscalEmpresa.TRANSACAO_VALOR_ORIGINAL.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValorOriginal(),4);
								
							}else if(NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								// A transaction in any situation other than PAGO, PARCIAL or
								// ABERTO adds nothing to the received total in this mode.
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
								}else if(Transacao.ABERTO.equals(tr.getSituacao())){
									totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValor(),2);
								}	
							}else if(NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_LIQUIDO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
								
								}if(Transacao.ABERTO.equals(tr.getSituacao())){
									// In the net mode an open transaction counts by what is still
									// payable, not by its full value.
									totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValorAPagar(),2);
								}
							}else if(NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
									
								}
									
								TransacaoItem ti = new TransacaoItem();
								ti.setIdTransacao(tr.getIdTransacao());
								ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
								for (TransacaoItem tix : itens){							
									if(tix.getIdConvenio() != null){
										if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
											continue;
										}
										
										if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
											valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
											
										}else{
											valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
										}
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}
								
								
							}
							// A link is created for every transaction whatever the mode, each
							// holding the transaction's current value.
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						// A transaction whose current value is 0 adds its original value to the
						// divisor instead, so the shares are still taken against a nonzero total.
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							if (trr.getValor().doubleValue() == 0){
								somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValorOriginal(),10);
							}else{
								somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
							}
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							System.out.println("nr.valor: "+nt.get_valor());
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						
						nota.setValorDescontosConcedidosTransacao(totalDescontosRecebidos);
						nota.setValorEncagosRecebidosTransacao(totalEncargosRecebidos);
						
						//	Validar valor.
						if(totalEfetivamenteRecebido < 0){
							// Only a negative total is refused here; a zero total passes and is
							// refused by the services check further down.
							throw new GenericException("O Valor da Nota Fiscal tem que ser maior que zero. \n"+ "O Valor efetivamente recebido foi '"+totalEfetivamenteRecebido+"'.");
						}
						
						if(!NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
							//setar valor dos servicos
							// enviar todos o descontos quer sejam condicionais ou não.
							
							Double totalValorServicos = totalEfetivamenteRecebido;
							// Services start as the total received. For TRANSACAO_VALOR_RECEBIDO,
							// discounts are added back unless the company's no-discount flag is 1.
							// Received 900 with discounts of 100 gives services 1000, base 900 and
							// an unconditional discount of 100.
							if (NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									totalValorServicos = totalEfetivamenteRecebido;
								}else{
									totalValorServicos = FinanceiroUtil.soma(totalEfetivamenteRecebido, totalDescontosRecebidos, 2);
								}
								
							}if (NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_LIQUIDO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									totalValorServicos = totalEfetivamenteRecebido;
								}else{
									totalValorServicos = FinanceiroUtil.soma(totalEfetivamenteRecebido, totalDescontosRecebidos, 2);
								}
								// In the net mode, services end equal to the received total and
								// the discount total is zeroed, whatever the flag above selected.
								totalValorServicos = totalEfetivamenteRecebido;
								totalDescontosRecebidos = 0d;
							}
							
							// For these modes the base is the received total itself, before any
							// discount is added back to services.
							nota.setValorBaseCalculo(totalEfetivamenteRecebido);
							nota.setValorServicos(totalValorServicos);
							
							// Only the received-value mode sets the unconditional discount here;
							// with the no-discount flag it is cleared to null, so the tx2 omits
							// it.
							if(StringUtil.in(empresa.getConsiderarComoValorDaNotaFiscal(), new Object[]{"TRANSACAO_VALOR_RECEBIDO","TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO"})){
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									nota.setValorDescontoIncondicionado(null);
								}else{
									nota.setValorDescontoIncondicionado(totalDescontosRecebidos);
								}
							}
							
							nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
							
						}else if(NotaFiscalEmpresa.TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO.equals(empresa.getConsiderarComoValorDaNotaFiscal())){
							//acertar sinal dos valores
							nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
							// Base is valorTotal plus convenios, services is valorTotal, and the
							// unconditional discount is the convenio sum with its sign flipped.
							// The conditional discount stays 0 in this mode.
							nota.setValorServicos(valorTotal);
							nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorConvenios, -1d,2));
							nota.setValorDescontoCondicionado(FinanceiroUtil.multiplica(valorDescontoCondicional, -1d,2));
							
							nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						}
					}
					
					// Every branch other than BAIXADA must end with services above zero and pass
					// NotaFiscalUtil.validaDadosEmissaoNFSE before anything is stored.
					if(nota.getValorServicos()<=0){
						throw new GenericException("A NFS-e não pode ter o valor de serviço menor que zero.");
					}
					
					if (!NotaFiscalUtil.validaDadosEmissaoNFSE(nota, servico, null, false,true, true, configGateway)){
						throw new GenericException("A NFS-e está com inconsistências.");
					}
				}
				
				// Approximate municipal and federal tax amounts are derived from the services
				// value, so they are computed after the valuation branches.
				if(Validate.eq(empresa.getIncluirValorTributoMunicipalAproximado(), 1) || Validate.eq(empresa.getIncluirValorTributoFederalAproximado(), 1)){
					calcularTributos(nota, servico);
				}
				
				// Tags are processed after the amounts because the approximate-tax notice reads
				// the services value.
				nota = processaTagsDiscriminacaoServicos(nota,servico,transacoes,usuario);
				// The note is inserted before the link check, so an empty link list throws inside
				// the transaction and rolls the insert back.
				trx.insert(nota, usuario);
				
				if (Validate.isEmpty(transacoesNota)){
					throw new GenericException("Nenhuma transação encontrada para ser adicionada a NFS-e a ser emitida.");
				}
				
				//recarrega objeto para garantir campos adicinonais
				nota = super.findByOnlyPrimaryKey(nota, trx, usuario);
				
				// Release happens only when requested and when validation of the reloaded note
				// finds no errors. Otherwise the note stays AGUARDANDO_LIBERACAO_ENVIO for manual
				// release.
				if (isLiberarParaTransmissao && Validate.isNullOrEmpty(NotaFiscalUtil.getErrosValidacao(nota,configGateway))){
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota.setProcessando(1);
					trx.update(nota, usuario);
				}
				
				// Each link receives its share of the note's totals. With services 1000, ISS 50
				// and a share of 0.4, the link gets 400 services and 20 ISS, and 20 retained ISS
				// only when the note has ISS retention set to 1.
				for (NotaFiscalTransacao nft: transacoesNota){
					nft.setValorServicosTransacao(FinanceiroUtil.multiplica(nota.getValorServicos(), nft.getPercentualTransacao(),2));
					
					if(nota.getValorIss()!=null){
						nft.setValorIssTransacao(FinanceiroUtil.multiplica(nota.getValorIss(),nft.getPercentualTransacao(),2));
					}else{
						nft.setValorIssTransacao(0d);
					}
					
					if(Validate.eq(nota.getIssRetido(), 1) && nota.getValorIss()!=null){
						nft.setValorIssRetidoTransacao(FinanceiroUtil.multiplica(nota.getValorIss(), nft.getPercentualTransacao(),2));
					}else{
						nft.setValorIssRetidoTransacao(0d);
					}
					
					
					trx.insert(nft, usuario);
				}
				
				// The log always records AGUARDANDO_LIBERACAO_ENVIO as the new status, even when
				// the note was just released for sending.
				registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, "Nota Fiscal cadastrada com sucesso", null, null, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, usuario, trx);
				
				// Commit only when this call owns the transaction; under the public geraNotaFiscal
				// the links and log stay pending until its final commit.
				if (closeConnection){
					trx.commitTransaction();
				}
			}catch (Exception e) {
				e.printStackTrace();
				try{ trx.rollbackTransaction(); } catch(SQLException e1){e1.printStackTrace();}
				throw new GenericException(e);
			} 
		}finally {
			try {
				if (closeConnection) trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Renders a single note as tx2 lines for sending: header lines up to SALVAR, then one RPS
	 * block from incluirRps. A note whose active retention guide still exists is rendered by
	 * geraTx2ComGuiaRetencao instead. Lookup errors for company and series are printed and then
	 * reported through the null checks that follow.
	 */
	@Override
	public LinkedList<String> geraTx2(NotaFiscal nf,	Usuario usuario) throws RemoteException, GenericException {		
		
		//Valida se a Nota Fiscal foi informada
		if(nf == null || nf.getIdNotaFiscal() == null){
			throw new GenericException("Nenhuma nota fiscal informada.");
		}
		
		//Carregando a empresa da Nota Fiscal
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		// The company is taken from the note's company id, not from any argument, so the tx2
		// always reflects the company as currently stored.
		try {
			empresa.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);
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
		configGateway = findByOnlyPrimaryKey(configGateway, usuario);
		
		//Valida se um gateway foi configurado pra empresa
		if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		//Carregando a série Rps da Nota Fiscal
		NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
		serie.setStatus(Status.ATIVO);
		
		try {
			serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			serie = super.findByPrimaryKey(serie, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		//Valida se a série cadastrada e ativa foi informada
		if(serie == null || serie.getIdNotaFiscalEmpresaSerie() == null || serie.getSerie() == null){
			throw new GenericException("Nenhuma série Rps encontrada para Empresa da NFS-e informada.");
		}

		

		// A guide id on the note only switches rendering if the guide is still active; a cancelled
		// guide falls through to the regular rendering.
		if(nf.getIdNotaFiscalGuiaRetencao()!=null) {
			NotaFiscalGuiaRetencao guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(nf.getIdNotaFiscalGuiaRetencao(), null);
			if(guia!=null && guia.getIdNotaFiscalGuiaRetencao()!=null) {
				return geraTx2ComGuiaRetencao(configGateway, nf, guia, empresa, serie, usuario);
			}
		}
		
		
		//Gerando as linhas do texto padrão tx2 (TecnoNfse)
		LinkedList<String> linhas = new LinkedList<String>();
		// The header names the format, the provider CNPJ without formatting and the gateway group
		// before any batch data.
		linhas.add("formato=tx2");
		linhas.add("cnpj=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));
		linhas.add("grupo=" + configGateway.getSaasGrupo());
		
		// An alternate city description on the company takes precedence over its registered city,
		// and either one is uppercased.
		String labelCidade = !Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa() : empresa.get_cidade();
		linhas.add("NomeCidade=" + labelCidade.toUpperCase());
		
		linhas.add("padrao=TecnoNFSe");
		linhas.add("INCLUIR");
		linhas.add("IdLote=");
		
		// A note still without a batch number sends an empty NumeroLote.
		if(Validate.isNullOrEmpty(nf.getLote())){
			linhas.add("NumeroLote=");
		}else{
			linhas.add("NumeroLote=" + nf.getLote());
		}
		
		linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));		
		linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));
	
		// The company flag decides whether the municipal registration goes out as stored or
		// stripped of formatting; the same rule is repeated for the provider fields.
		if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
			linhas.add("InscricaoMunicipalRemetente=" + nf.get_inscricaoMunicipalPrestador());
		} else {
			linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
		}

		linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
		
		linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(nf.getValorServicos()));

		// With the Cascavel deduction flag and an ISS amount, the deductions sent include the ISS;
		// ISS of 35 with no deductions gives a deduction total of 35.
		if (Validate.eq(empresa.getConfigCidadeCascavelValorDeducao(), 1)
				&& nf.getValorIss() != null) {
			Double valorTotalDeducoes = nf.getValorDeducoes() == null ? 0.0 : nf.getValorDeducoes().doubleValue();
			valorTotalDeducoes = FinanceiroUtil.soma(nf.getValorIss(), valorTotalDeducoes, 2);
			linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(valorTotalDeducoes));

		} else {
			linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(nf.getValorDeducoes()));

		}
		linhas.add("ValorTotalBaseCalculo="	+ NotaFiscalUtil.formataValorNfse(nf.getValorBaseCalculo()));
		// A single note is always one RPS in its own header.
		linhas.add("QuantidadeRps=1");
		linhas.add("Transacao=true");

		// The company's version is sent unless its flag to omit the version is 1.
		if (!Validate.eq(empresa.getNaoIncluirVersao(), 1)) {
			linhas.add("Versao=" + empresa.getVersao());
		}

		linhas.add("MetodoEnvio=WS");
		
		SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
		
		// A single note's period starts and ends on its competence date.
		linhas.add("DataInicio=" + sdff.format(nf.getDataCompetencia()));
		linhas.add("DataFim=" + sdff.format(nf.getDataCompetencia()));
		
		linhas.add("SALVAR");
		
		// The RPS block is appended to the same list, after SALVAR.
		incluirRps(nf, usuario, empresa, linhas, sdff, serie);

		
		return linhas;
	}

    /**
     * Appends one RPS block for a note, from INCLUIRRPS to SALVARRPS. It is used for a single note
     * and, once per note, for a batch. The output follows the company's city flags (Irecê, Ponta
     * Grossa, Cascavel), its numbering and tax settings, and the note's taker data.
     */
    private void incluirRps(NotaFiscal nf, Usuario usuario, NotaFiscalEmpresa empresa, final List<String> linhas, final SimpleDateFormat sdff, NotaFiscalEmpresaSerie serie)
            throws GenericException, RemoteException {

        linhas.add("INCLUIRRPS");

        NotaFiscalServico nfServico = new NotaFiscalServico();
        nfServico.setIdNotaFiscalServico(nf.getIdNotaFiscalServico());// Supostamente, sempre existir

        nfServico = findByPrimaryKey(nfServico, usuario);

        // Approximate tax amounts are sent only when the company enables each one; they were
        // computed at emission by calcularTributos.
        if(Validate.eq(empresa.getIncluirValorTributoMunicipalAproximado(), 1))
            linhas.add("ValorAproximadoTributoMunicipal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoMunicipalAproximado()));
        if(Validate.eq(empresa.getIncluirValorTributoFederalAproximado(), 1))
            linhas.add("ValorAproximadoTributoFederal=" + NotaFiscalUtil.formataValorNfse(nf.getValorCalculadoTributoFederalAproximado()));

        // With the Irecê flag, every federal retention, discount and deduction is sent as 0.00
        // ahead of the note's own values.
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

        // IdIntegracao carries the note's numeric id. findByIdIntegracao, consulta and
        // processarLote match gateway rows back to notes through this value.
        linhas.add("IdIntegracao=" + nf.getIdNotaFiscal());
        linhas.add("IdRps=");

        // A note not yet numbered sends an empty NumeroRps.
        if (Validate.isNullOrEmpty(nf.getNumeroRps())) {
            linhas.add("NumeroRps=");
        } else {
            linhas.add("NumeroRps=" + nf.getNumeroRps());
        }

        if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
            // Irecê receives a fixed payment form and a due date equal to the emission day.
            linhas.add("@FormaPgto=1"); //Forma de pagamento 01-Dinheiro | 02-Cheque | 03-Cartão
            linhas.add("@DtVencimento=" + new SimpleDateFormat("dd/MM/yyyy").format(nf.getDataEmissao()));
        }

        linhas.add("IncentivoFiscal=" + empresa.getIncentivoFiscal());
        linhas.add("SerieRps=" + serie.getSerie());
        linhas.add("TipoRps=" + empresa.getTipoRps());

        // The due date sent is the emission timestamp as well.
        linhas.add("DataEmissao=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));
        linhas.add("DataVencimento=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));

        // Competence is sent only when the company enables it.
        if (Validate.eq(empresa.getHabilitarDataCompetencia(), 1)) {
            linhas.add("Competencia=" + sdff.format(nf.getDataCompetencia()));
        }

        linhas.add("OptanteSimplesNacional=" + empresa.getOptanteSimplesNacional());
        linhas.add("IncentivadorCultural=" + empresa.getIncentivadorCultural());

        linhas.add("SituacaoNota=1"); // 1-Normal ou 2-Cancelada

        // A special regime of 9 is sent as an empty field; any other value is sent as stored.
        if(empresa.getRegimeEspecialTributacao() == 9)
            linhas.add("RegimeEspecialTributacao=");
        else
            linhas.add("RegimeEspecialTributacao=" + empresa.getRegimeEspecialTributacao()); // 1-6

        // With the Ponta Grossa flag, a non-negative unconditional discount is taken off both
        // ValorServicos and ValorLiquidoNfse. Services of 1000 with a discount of 100 are sent as
        // 900 in both.
        double valorServicos = nf.getValorServicos();
        if (Validate.eq(empresa.getConfigCidadePontaGrossa(), 1)) {
            if(nf.getValorDescontoIncondicionado() != null && nf.getValorDescontoIncondicionado() >= 0.0)
                valorServicos = FinanceiroUtil.subtrai(valorServicos, nf.getValorDescontoIncondicionado(), 2);
        }
        linhas.add("ValorServicos=" + NotaFiscalUtil.formataValorNfse(valorServicos));
        linhas.add("BaseCalculo=" + NotaFiscalUtil.formataValorNfse(nf.getValorBaseCalculo()));

        // Deductions follow the same precedence as the header, except that the company's
        // no-deductions flag forces 0 first.
        if (Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) {
            linhas.add("ValorDeducoes=0");
        } else if (Validate.eq(empresa.getConfigCidadeCascavelValorDeducao(), 1) && nf.getValorIss() != null) {
            Double valorDeducoes = nf.getValorDeducoes() == null ? 0 : nf.getValorDeducoes();
            valorDeducoes = FinanceiroUtil.soma(nf.getValorIss(), valorDeducoes, 2);
            linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(valorDeducoes));
        } else {
            linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(nf.getValorDeducoes()));
        }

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

        // Retained ISS equals the note's ISS only when retention is 1 and the no-deductions flag
        // is not set; otherwise 0 is sent.
        linhas.add("IssRetido=" + nf.getIssRetido());
        if (Validate.eq(nf.getIssRetido(), 1)) {
            if (Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) {
                linhas.add("ValorISSRetido=0");
            } else {
                linhas.add("ValorIssRetido=" + NotaFiscalUtil.formataValorNfse(nf.getValorIss()));
            }
        } else {
            linhas.add("ValorISSRetido=0");
        }
        // The ISS amount uses the formatter overload with 3 as its extra argument, unlike the
        // other amounts.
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
            // Exigibility is sent only when it differs from 0, following the code table above.
            linhas.add("ExigibilidadeIss=" + nf.get_exigibilidadeIssServico());
        }

        // The ISS rate is sent through the value formatter, as stored on the note.
        linhas.add("AliquotaISS=" + NotaFiscalUtil.formataValorNfse(nf.getAliquotaIss()));

        // The extra @Aliquota line appears only when the company enables it and the note has a
        // rate.
        if (Validate.eq(empresa.getIncluirAliquotaTx2(), 1) && nf.getAliquota() != null) {
            linhas.add("@Aliquota=" + NotaFiscalUtil.formataValorNfse(nf.getAliquota().doubleValue()));
        }

        // Unconditional discounts are sent under two keys, only when nonzero and only when the
        // Irecê flag equals 0.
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
		if (NotaFiscalEmpresa.EQUIPLANO.equals(empresa.getPadraoNfse())) {
			linhas.add("CodigoSubItemListaServico=" + nf.get_codigoSubItemListaServico());
		}

		// The same accent-stripped description goes out both as the service description and as the
		// RPS description.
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

		// Legal entities are identified by CNPJ and anyone else by CPF, both without formatting.
		linhas.add("CpfCnpjTomador=" + ("JURIDICA".equals(nf.get_tipoPessoaTomador()) ? StringUtil.retiraFormatacao(nf.get_cnpjTomador())
				: StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cpfTomador()))));

		String nomeTomador = StringUtil.removeAcentos(nf.get_nomeTomador());

		// For legal entities the print name wins when present, falling back to the registered
		// name.
		if ("JURIDICA".equals(nf.get_tipoPessoaTomador())) {
			nomeTomador = Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_nomeImpressaoTomador())) ? StringUtil.removeAcentos(nf.get_nomeTomador())
					: StringUtil.removeAcentos(nf.get_nomeImpressaoTomador());
		}

		// A taker without any name stops rendering with an exception, so the note cannot be sent.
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

        // The street type is guessed from the address prefix. "R." or "RUA" gives Rua, "AV." or
        // "AVENIDA" gives Avenida, and anything else defaults to Rua, so "Av. Brasil" is sent as
        // Avenida.
        if (!Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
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
        // The city name is uppercased and joined directly to the state code, so Curitiba in PR is
        // sent as "CURITIBAPR". With no city id the field is empty.
        linhas.add(
                "DescricaoCidadeTomador=" + (nf.get_idCidadeTomador() != null
                        ? (StringUtil.trim(StringUtil.removeAcentos(nf.get_cidadeTomador().toUpperCase())) + nf.get_siglaUfTomador())
                        : ""));

        if (nf.get_idCidadeTomador() != null) {
            linhas.add("UfTomador=" + nf.get_siglaUfTomador().toUpperCase());
        }

        // With the Irecê flag, the taker's RG fills both the municipal and the state registration
        // fields.
        if (Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
            linhas.add("InscricaoMunicipalTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
            linhas.add("InscricaoEstadualTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
        }

        // Postal code and phone are stripped of formatting and all spaces; a missing phone becomes
        // an empty value through coalesce.
        linhas.add("CepTomador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cepTomador())).replace(" ", ""));
        linhas.add("TelefoneTomador=" + StringUtil.trim(
                StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_telefoneTomador()), "")).replace(" ", ""));
        linhas.add("EmailTomador=" + (Validate.isNullOrEmpty(nf.get_emailTomador()) ? "" : nf.get_emailTomador()));

        // The provider address is one line: street, number, district and CEP separated by commas.
        linhas.add("RazaoSocialPrestador=" + StringUtil.removeAcentos(nf.get_nomeComercialPrestador()));
        linhas.add("EnderecoPrestador=" + StringUtil.removeAcentos(empresa.getLogradouro()) + ", "
                + empresa.getNumero() + ", " + empresa.getBairro() + ", CEP: " + empresa.getCep());
        linhas.add("TelefonePrestador="
                + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(empresa.getTelefone()), ""))
                .replace(" ", ""));
        linhas.add("EmailPrestador=" + (Validate.isNullOrEmpty(empresa.getEmail()) ? "" : empresa.getEmail()));
        linhas.add("CodigoCidadePrestador=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));


        // The whole note is sent as one service unit whose price equals the services value.
        linhas.add("ValorUnitarioServico=" + NotaFiscalUtil.formataValorNfse(nf.getValorServicos()));
        linhas.add("QuantidadeServicos=1");

        linhas.add("TipoTributacao=" + nf.get_tipoTributacaoServico());
        // Nature of taxation 0 is sent as an empty field.
        linhas.add("NaturezaTributacao=" + (nf.get_naturezaTributacaoServico() == 0 ? "" : nf.get_naturezaTributacaoServico()));



        if(NotaFiscalEmpresa.DSF.equals(empresa.getPadraoNfse())) {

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

            // For the DSF standard the service operation is added as Operacao.
            linhas.add("Operacao=" + nf.get_operacaoServico());

        }

        // Extra tx2 content stored for the note is appended verbatim, letting a service add keys
        // this method does not build.
        if (!Validate.isNullOrEmpty(nf.get_conteudoTx2Adicional())) {
            linhas.add(nf.get_conteudoTx2Adicional());
        }

        // The extra item-list option repeats the service code and sends the ISS rate multiplied by
        // 100 with a dot decimal separator, so a stored 0.05 is sent as 5.00.
        if (Validate.eq(nf.get_incluirItemListaServicoAdicional(), 1)) {
            linhas.add("@ItemListaServico=" + nf.get_codigoItemListaServico());
            if (nf.getAliquotaIss() != null) {
                double al = nf.getAliquotaIss();
                al = FinanceiroUtil.multiplica(al, 100, 2);
                linhas.add("@Aliquota=" + String.format(Locale.US, "%.2f", al));
            }
        }

        // Country and state of incidence close the block before SALVARRPS.
        linhas.add("@PaisIncidencia=Brasil");
        linhas.add("@UFIncidencia=" + empresa.get_UFEstado());

        linhas.add("SALVARRPS");

    }

    /**
     * Header for a note backed by a retention guide. It carries the same identification lines as
     * geraTx2, but the services and base totals come from the guide's total and the deductions
     * from the guide.
     */
    private LinkedList<String> geraTx2ComGuiaRetencao(NotaFiscalServicoGateway configGateway, NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa, NotaFiscalEmpresaSerie serie, Usuario usuario) throws RemoteException, GenericException {
        final LinkedList<String> linhas = new LinkedList<String>();

        linhas.add("formato=tx2");
        linhas.add("padrao=TecnoNFSe");
        linhas.add("NomeCidade=" + (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ?
                empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase()));
        linhas.add("cnpj=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));
        linhas.add("grupo=" + configGateway.getSaasGrupo());

        linhas.add("INCLUIR");
        linhas.add("IdLote=");
        if (Validate.isNullOrEmpty(nf.getLote())) {
            linhas.add("NumeroLote=");
        } else {
            linhas.add("NumeroLote=" + nf.getLote());
        }
        linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(nf.get_cnpjPrestador()));

        if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
            linhas.add("InscricaoMunicipalRemetente=" + nf.get_inscricaoMunicipalPrestador());
        } else {
            linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
        }

        linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));
        linhas.add("QuantidadeRps=1");
        linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
        linhas.add("Transacao=true");

        final SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
        linhas.add("DataInicio=" + sdff.format(nf.getDataCompetencia()));
        linhas.add("DataFim=" + sdff.format(nf.getDataCompetencia()));

        if (!Validate.eq(empresa.getNaoIncluirVersao(), 1)) {
            linhas.add("Versao=" + empresa.getVersao());
        }

        linhas.add("MetodoEnvio=WS");

        // The header totals describe the guide, not the note: the note's own services value, which
        // is the guide's liquid amount, is not sent here.
        linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));
        linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(guia.getValorDeducoes()));
        linhas.add("ValorTotalBaseCalculo=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));

        linhas.add("SALVAR");

        incluirRpsComGuiaRetencao(nf, guia, empresa, linhas, sdff, serie);
        return linhas;
    }

	/**
	 * RPS block for a guide-backed note. Amounts, withheld taxes and rates come from the guide,
	 * while identification, taker and discounts come from the note.
	 */
	private void incluirRpsComGuiaRetencao(NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa,
			final List<String> linhas, final SimpleDateFormat sdff, NotaFiscalEmpresaSerie serie)
			throws GenericException {
		linhas.add("INCLUIRRPS");						
		
		linhas.add("IdRps=");
		linhas.add("IdIntegracao=" + nf.getIdNotaFiscal());
		
		if(Validate.isNullOrEmpty(nf.getNumeroRps())) {
			linhas.add("NumeroRps=");
		} else {
			linhas.add("NumeroRps=" + nf.getNumeroRps());
		}		
		
		linhas.add("SerieRps=" + serie.getSerie());
		linhas.add("TipoRps=" + empresa.getTipoRps());
		linhas.add("DataEmissao=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nf.getDataEmissao()));	
		linhas.add("OptanteSimplesNacional=" + empresa.getOptanteSimplesNacional());
		linhas.add("IncentivadorCultural=" + empresa.getIncentivadorCultural());
		linhas.add("SituacaoNota=" + "1");
		
		// Nature of taxation 0 is sent empty, and the value is unboxed, so the service must
		// provide one.
		linhas.add("TipoTributacao=" + nf.get_tipoTributacaoServico());	
		// se = 0 nada devolve ...
		linhas.add("NaturezaTributacao=" + (nf.get_naturezaTributacaoServico().intValue() == 0 ? "" : nf.get_naturezaTributacaoServico()));
		
		// As in incluirRps, a special regime of 9 becomes an empty field.
		if(empresa.getRegimeEspecialTributacao().intValue() == 9) 
			linhas.add("RegimeEspecialTributacao=");
		else
			linhas.add("RegimeEspecialTributacao=" + empresa.getRegimeEspecialTributacao());		
		
		linhas.add("ValorServicos=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));		
				
		// deducoes ...
		if(Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) { 
			linhas.add("ValorDeducoes=" + 0); 
		} else {
			linhas.add("ValorDeducoes=" + NotaFiscalUtil.formataValorNfse(guia.getValorDeducoes()));
		}
		
		
		// enviando valores da guia para as linhas do rps ( convertendo valores nulos para 0 )
		linhas.add("ValorPis=" + (guia.getValorPis() != null && guia.getValorPis().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorPis()) : "0.00"));
		// Each withheld tax is sent as 0.00 when the guide has no value or a value of zero or
		// less; a guide without COFINS sends ValorCofins=0.00.
		linhas.add("ValorCofins=" + (guia.getValorCofins() != null && guia.getValorCofins().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorCofins()) : "0.00"));
		linhas.add("ValorInss=" + (guia.getValorInss() != null && guia.getValorInss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorInss()) : "0.00"));
		linhas.add("ValorIr=" + (guia.getValorIrrf() != null && guia.getValorIrrf().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorIrrf()) : "0.00"));
		linhas.add("ValorCsll=" + (guia.getValorCsll() != null && guia.getValorCsll().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorCsll()) : "0.00"));
		
		// iss retido ...
		linhas.add("IssRetido=" + nf.getIssRetido());
		
		// The ISS amount always comes from the guide, while retention itself still follows the
		// note's flag below.
		linhas.add("ValorIss=" + (guia.getValorIss() != null && guia.getValorIss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getValorIss()) : "0.00"));				
		
		if(Validate.eq(nf.getIssRetido(), 1)) {
			if(Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) { 
				linhas.add("ValorIssRetido=" + 0); 
			} else {
				linhas.add("ValorIssRetido=" + NotaFiscalUtil.formataValorNfse(guia.getValorIss()));
			}
		} else {
			linhas.add("ValorIssRetido=" + 0);	
		}
		
		linhas.add("OutrasRetencoes=" + "0.00");		
				
		// The base is the guide's total and the net value is the guide's liquid amount, so the
		// retentions appear as the difference between them.
		linhas.add("BaseCalculo=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));										
		
		linhas.add("ValorLiquidoNfse=" + NotaFiscalUtil.formataValorNfse(guia.getValorLiquido()));
		
		// descontos ...
		if(nf.getValorDescontoIncondicionado() != null && nf.getValorDescontoIncondicionado().doubleValue() != 0d) {
			// Discounts come from the note and, as in incluirRps, the unconditional one is skipped
			// for Irecê.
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
		// Rates follow the same rule as the amounts: missing or non-positive rates go out as 0.00.
		linhas.add("AliquotaPIS=" + (guia.getAliquotaPis() != null && guia.getAliquotaPis().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaPis())  : "0.00"));
		linhas.add("AliquotaCOFINS=" + (guia.getAliquotaCofins() != null && guia.getAliquotaCofins().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaCofins())  : "0.00"));
		linhas.add("AliquotaINSS=" + (guia.getAliquotaInss() != null && guia.getAliquotaInss().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaInss())  : "0.00"));
		linhas.add("AliquotaIR=" + (guia.getAliquotaIrrf() != null && guia.getAliquotaIrrf().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaIrrf())  : "0.00"));
		linhas.add("AliquotaCSLL=" + (guia.getAliquotaCsll() != null && guia.getAliquotaCsll().doubleValue() > 0 ? NotaFiscalUtil.formataValorNfse(guia.getAliquotaCsll())   : "0.00"));	

		// descricao do servico ...
		linhas.add("CodigoItemListaServico=" + nf.get_codigoItemListaServico());
		linhas.add("CodigoCnae=" + StringUtil.retiraFormatacao((Validate.isNullOrEmpty(nf.get_codigoCnaeServico()) ? "" : nf.get_codigoCnaeServico())));
		linhas.add("CodigoTributacaoMunicipio=" + nf.get_codigoTributacaoMunicipioServico());
		linhas.add("DiscriminacaoServico=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));				

		// PRESTADOR
		linhas.add("CodigoCidadePrestacao=" + empresa.get_codigoIbge());
		linhas.add("CpfCnpjPrestador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cnpjPrestador())));
		
		if(Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1)) {
			linhas.add("InscricaoMunicipalPrestador=" + nf.get_inscricaoMunicipalPrestador());
		} else {
			linhas.add("InscricaoMunicipalPrestador=" + StringUtil.retiraFormatacao(nf.get_inscricaoMunicipalPrestador()));
		}		
		
		linhas.add("RazaoSocialPrestador=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(nf.get_nomeComercialPrestador())));				
		linhas.add("TelefonePrestador=" + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(empresa.getTelefone()), "")).replace(" ", ""));
		linhas.add("EnderecoPrestador=" + StringUtil.removeAcentos(empresa.getLogradouro()) + ", " + empresa.getNumero() + ", " + empresa.getBairro() + ", CEP: " + empresa.getCep());

		// TOMADOR
		linhas.add("CpfCnpjTomador=" + ("JURIDICA".equals(nf.get_tipoPessoaTomador()) ? StringUtil.retiraFormatacao(nf.get_cnpjTomador()) : StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cpfTomador()))));		
			
		// Irecê uses the taker's RG for both registrations; otherwise only legal entities get a
		// municipal registration line.
		if(Validate.eq(empresa.getConfigCidadeIrece(), 1)) {
			linhas.add("InscricaoMunicipalTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
			linhas.add("InscricaoEstadualTomador=" + (Validate.isNullOrEmpty(nf.get_rgTomador()) ? "" : StringUtil.retiraFormatacao(nf.get_rgTomador())));
		} else if ("JURIDICA".equals(nf.get_tipoPessoaTomador())) {
			linhas.add("InscricaoMunicipalTomador=" + (!Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador())) ? StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador()) : ""));
		}		
		
		String nomeTomador = StringUtil.removeAcentos(nf.get_nomeTomador());
		
		if("JURIDICA".equals(nf.get_tipoPessoaTomador())) {		
			nomeTomador = Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_nomeImpressaoTomador())) ? StringUtil.removeAcentos(nf.get_nomeTomador()) : StringUtil.removeAcentos(nf.get_nomeImpressaoTomador());	
		}
		
		if(Validate.isNullOrEmpty(nomeTomador)) {
			throw new GenericException("O tomador não possui um nome para ser atribuído a NFS-e.");
		}
		
		linhas.add("RazaoSocialTomador=" + nomeTomador);
		
		// aqui ele vai tentar identificar o tipo de logradouro ...
		if(!Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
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
		linhas.add("DescricaoCidadeTomador=" + (nf.get_idCidadeTomador() != null ? StringUtil.trim(StringUtil.removeAcentos(nf.get_cidadeTomador().toUpperCase())) + nf.get_siglaUfTomador() : ""));
		if(nf.get_idCidadeTomador() != null) linhas.add("UfTomador=" + nf.get_siglaUfTomador().toUpperCase());
		linhas.add("CepTomador=" + StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cepTomador())).replace(" ", ""));				
		linhas.add("TelefoneTomador=" + StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_telefoneTomador()), "")).replace(" ", ""));
		linhas.add("EmailTomador=" + (Validate.isNullOrEmpty(nf.get_emailTomador()) ? "" : nf.get_emailTomador()));
		
		if(NotaFiscalEmpresa.DSF.equals(empresa.getPadraoNfse()))			
			linhas.add("Operacao=" + nf.get_operacaoServico());
		
		// Descrição da NFS-e
		linhas.add("DescricaoRPS=" + StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		// Again one service unit, priced at the guide's total.
		linhas.add("QuantidadeServicos=" + "1");
		linhas.add("ValorUnitarioServico=" + NotaFiscalUtil.formataValorNfse(guia.getValorTotal()));
			
		if(NotaFiscalEmpresa.EQUIPLANO.equals(empresa.getPadraoNfse()))
			linhas.add("CodigoSubItemListaServico=" + nf.get_codigoSubItemListaServico());
		
		linhas.add("IncentivoFiscal=" + empresa.getIncentivoFiscal());
		linhas.add("MunicipioIncidencia=" + (Validate.isNullOrEmpty(nf.get_codigoIBGECidadePrestador()) ? "" : nf.get_codigoIBGECidadePrestador()));
				
		if(Validate.eq(empresa.getHabilitarDataCompetencia(), 1)) {
			linhas.add("Competencia=" + sdff.format(nf.getDataCompetencia()));
		}
		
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
			linhas.add("@DtVencimento=" + new SimpleDateFormat("dd/MM/yyyy").format(nf.getDataEmissao())); 
		}
		
		// vamos apenas envia caso haja alguma aliquota relacionada ao prestador
		if(Validate.eq(empresa.getIncluirAliquotaTx2(), 1)) {
			// enviando aliquota
			if(nf.getAliquota() != null) {
				linhas.add("@Aliquota=" + NotaFiscalUtil.formataValorNfse(nf.getAliquota().doubleValue()));
			}			
		}			
		
		if(!Validate.isNullOrEmpty(nf.get_conteudoTx2Adicional())) {
			linhas.add(nf.get_conteudoTx2Adicional());
		}		
		
		if(Validate.eq(nf.get_incluirItemListaServicoAdicional(), 1)) {
			// The ISS rate here is formatted as stored, with a dot separator and no multiplication
			// by 100.
			linhas.add("@ItemListaServico=" + nf.get_codigoItemListaServico());
			// deve ser um padrao ponto em vez de virgula
			linhas.add("@Aliquota=" + String.format(Locale.US, "%.2f", nf.getAliquotaIss()));
		}				
		
		linhas.add("@PaisIncidencia=Brasil");
		linhas.add("@UFIncidencia=" + empresa.get_UFEstado());
		
		linhas.add("SALVARRPS");						
	}

  /**
   * Renders a whole batch as one tx2 request: a company-level header, QuantidadeRps equal to the
   * number of notes, then one RPS block per note. The company comes from the first note. The
   * period runs from the first note's competence to the last note's in list order, not from the
   * earliest and latest dates.
   */
  @Override
  public LinkedList<String> geraTx2Lote(NotaFiscalLote lote, Usuario usuario) throws RemoteException, GenericException
  {
    validarLote(lote);

    NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
    try
    {
      // The first note alone decides the company, so every note of a batch is expected to share
      // it, as criarLotes arranges.
      empresa.setIdNotaFiscalEmpresa(lote.getNotas().get(0).getIdNotaFiscalEmpresa());
      empresa = super.findByOnlyPrimaryKey(empresa, usuario);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null)
    {
      throw new GenericException("Nenhuma Empresa da NFS-e informada.");
    }

    if (empresa.getIdNotaFiscalServicoGateway() == null)
    {
      throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
    }

    NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
    configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
    configGateway = findByOnlyPrimaryKey(configGateway, usuario);

    if (configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null)
    {
      throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
    }

    NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
    try
    {
      serie.setStatus(Status.ATIVO);
      serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
      serie = super.findByPrimaryKey(serie, usuario);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Unlike geraTx2, only the series id is checked here, not the series value.
    if (serie == null || serie.getIdNotaFiscalEmpresaSerie() == null)
    {
      throw new GenericException("Nenhuma série Rps encontrada para Empresa da NFS-e informada.");
    }

    LinkedList<String> linhas = new LinkedList<>();
    linhas.add("formato=tx2");
    // Batch headers identify the sender by the company's own CNPJ and name rather than by fields
    // copied onto a note.
    linhas.add("cnpj=" + StringUtil.retiraFormatacao(empresa.getCnpj()));
    linhas.add("grupo=" + configGateway.getSaasGrupo());
    linhas.add("NomeCidade=" + (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase()));
    linhas.add("padrao=TecnoNFSe");
    linhas.add("INCLUIR");
    linhas.add("IdLote=");
    if (Validate.isNullOrEmpty(lote.getNumeroLote()))
    {
      linhas.add("NumeroLote=");
    }
    else
    {
      linhas.add("NumeroLote=" + lote.getNumeroLote());
    }
    linhas.add("RazaoSocialRemetente=" + StringUtil.removeAcentos(empresa.getNomeComercial()));
    linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(empresa.getCnpj()));
    linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(empresa.getNomeComercial())));
    if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1))
    {
      linhas.add("InscricaoMunicipalRemetente=" + empresa.getInscricaoMunicipal());
    }
    else
    {
      linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(empresa.getInscricaoMunicipal()));
    }
    linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
    // The header totals are the batch's stored sums, computed when criarLotes built the batch.
    linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalServicos()));
    linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalDeducoes()));
    linhas.add("ValorTotalBaseCalculo=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalBaseCalculo()));
    linhas.add("QuantidadeRps=" + lote.getNotas().size());
    linhas.add("Transacao=true");
    if (!Validate.eq(empresa.getNaoIncluirVersao(), 1))
    {
      linhas.add("Versao=" + empresa.getVersao());
    }
    linhas.add("MetodoEnvio=WS");
    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
    linhas.add("DataInicio=" + sdff.format(lote.getNotas().get(0).getDataCompetencia()));
    linhas.add("DataFim=" + sdff.format(lote.getNotas().get(lote.getNotas().size() - 1).getDataCompetencia()));
    linhas.add("SALVAR");

    // RPS blocks follow the header in the batch's note order.
    linhas.addAll(adicionarRpsLote(empresa, lote, serie, usuario));
    return linhas;
  }

  /**
   * Rejects a batch with no notes, with any null or id-less note, or with any note lacking a
   * status; the batch object itself must not be null.
   */
  private void validarLote(NotaFiscalLote lote) throws GenericException, RemoteException
  {
    if (lote.getNotas() == null || lote.getNotas().isEmpty())
    {
      throw new GenericException("Nenhuma nota fiscal informada.");
    }

    if (lote.getNotas().stream().anyMatch(nota -> nota == null || nota.getIdNotaFiscal() == null))
    {
      throw new GenericException("Existe(m) nota(s) inválida(s) no lote.");
    }

    if (lote.getNotas().stream().anyMatch(nota -> Validate.isNullOrEmpty(nota.getNfseStatus())))
    {
      throw new GenericException("Existe(m) nota(s) que não tem um status.");
    }

  }

  /**
   * Each note is rendered from its active guide when it has one, otherwise from its own amounts,
   * keeping the batch's note order.
   */
  private List<String> adicionarRpsLote(NotaFiscalEmpresa empresa, NotaFiscalLote lote, NotaFiscalEmpresaSerie serie, Usuario usuario) throws RemoteException, GenericException
  {
    List<String> linhas = new LinkedList<>();
    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");

    for (NotaFiscal nf : lote.getNotas())
    {
      NotaFiscalGuiaRetencao guia = null;
      if (nf.getIdNotaFiscalGuiaRetencao() != null)
      {
        guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(nf.getIdNotaFiscalGuiaRetencao(), null);
      }

      if (guia != null)
      {
        incluirRpsComGuiaRetencao(nf, guia, empresa, linhas, sdff, serie);
      }
      else
      {
        incluirRps(nf, usuario, empresa, linhas, sdff, serie);
      }
    }

    return linhas;
  }

  /**
   * Asks the gateway for the newest AUTORIZADA or CANCELADA note of the provider CNPJ (ordered by
   * Handle descending, limit 1) and parses the CSV reply with the standard column list.
   * processarSequencial and processarLote continue numbering from its nlote and nrps.
   */
  protected NFSeConsulta findUltimoRpsEmitido(NotaFiscal nota, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);

      NotaFiscalEmpresa emp = new NotaFiscalEmpresa();
      emp.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
      emp = findByOnlyPrimaryKey(emp, usuario);

      // A company without a gateway, or one that is not found, stops the query before the gateway
      // is called.
      if (emp == null || emp.getIdNotaFiscalServicoGateway() == null)
      {
        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
      }

      NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(emp.getIdNotaFiscalServicoGateway());
      configGateway = findByOnlyPrimaryKey(configGateway, usuario);

      if (configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null)
      {
        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
      }

      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", configGateway.getSaasGrupo());
      parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      parameters.put("Ordem", "Handle desc");
      parameters.put("Limite", "1");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " and (situacao=AUTORIZADA or situacao=CANCELADA) ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, configGateway, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      // The reply is mapped column by column onto NFSeConsulta using the same column list sent in
      // Campos.
      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new GenericException(e);
    }
  }

  /**
   * Same query shape as findUltimoRpsEmitido, filtered by the note's batch number and RPS number
   * instead of by status.
   */
  protected NFSeConsulta findByLoteNumeroRPS(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      parameters.put("Ordem", "Handle desc");
      parameters.put("Limite", "1");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " and nlote=" + nota.getLote() + " and nrps=" + nota.getNumeroRps() + " ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new GenericException(e);
    }
  }

  /**
   * Queries the gateway for rows whose idintegracao equals the note's numeric id, newest handle
   * first. The polling methods use this lookup to learn a note's remote situation.
   */
  protected NFSeConsulta findByIdIntegracao(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      parameters.put("Ordem", "Handle desc");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " AND idintegracao=" + nota.getIdNotaFiscal();
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      System.out.println(NotaFiscalManagerImpl.class.getSimpleName() + ".findByIdIntegracao() " + nota.getIdNotaFiscal() + " status: " + nota.getNfseStatus() + " filtros: " + parameters);
      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
  }

  /**
   * Queries every row of a batch number. A batch with no number yields an empty list without
   * calling the gateway. Authentication failures are rethrown unchanged so processarNotasPorLote
   * can stop the run.
   */
  protected List<NFSeConsulta> findByLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasServiceV2 manager) throws RemoteException, GenericException, ManagerSaasAuthenticationException
  {
    List<NFSeConsulta> notas = new ArrayList<>();

    String response = null;

    if (lote.getNumeroLote() == null)
    {
      return notas;
    }

    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(empresa.getCnpj()));
      // The group is sent under both key spellings.
      parameters.put("Grupo", config.getSaasGrupo());
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      parameters.put("Ordem", "Handle desc");
      // The CNPJ parameter comes from the company, while the filter uses the batch's own CNPJ
      // field.
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(lote.get_cnpj()) + " AND nlote=" + lote.getNumeroLote();
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consultaLote(empresa, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);
      // Rows are split on newlines, so each returned line becomes one NFSeConsulta.
      notas = handleRetornoLoteNFSE(response, "\n", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      return notas;
    }
    catch (ManagerSaasAuthenticationException msae)
    {
      throw msae;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
  }

  /**
   * Splits a reply into rows and parses each as NFSeConsulta. Any reply containing "NENHUM
   * REGISTRO ENCONTRADO", in any letter case, means no rows. String.split drops trailing empty
   * strings, so a final newline adds no row.
   */
  private List<NFSeConsulta> handleRetornoLoteNFSE(String response, String delimiter, String colunas)
  {
    List<NFSeConsulta> notas = new ArrayList<>();
    if (response.toUpperCase().contains("NENHUM REGISTRO ENCONTRADO"))
    {
      return notas;
    }

    String[] responses = response.split(delimiter);
    for (String res : responses)
    {
      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(res, ",", colunas, NFSeConsulta.class);
      notas.add(nf);
    }

    return notas;
  }

  /**
   * Same query as findByIdIntegracao, but the finally block logs every call, successful or not, as
   * an AGUARDANDO_CONSULTA operation with the raw reply or error text. Each call therefore also
   * counts as an attempt.
   */
  protected NFSeConsulta consulta(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
      parameters.put("Ordem", "Handle desc");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " ";
      filtro += " AND idintegracao=" + nota.getIdNotaFiscal() + " ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
    finally
    {
      registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Consultou no Saas pela Nota Fiscal #" + nota.getIdNotaFiscal(), response, null, nota.getNfseStatus(), usuario, null);
    }
  }

	/**
	 * Manually forces a note's state to match the gateway. The gateway comes from the company when
	 * given, else from the note, and cancelled notes are left alone unless
	 * isResolverNotasCanceladas is true. A "Nenhum registro encontrado" reply leaves the note
	 * unchanged. Any other reply is mapped by processaRetornoTecnoSpeed, saved and logged with the
	 * previous status.
	 */
	@Override
	public void forcarResolve(NotaFiscal nota, NotaFiscalEmpresa empresa, boolean isResolverNotasCanceladas, Usuario usuario) throws RemoteException, GenericException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if ((empresa == null || empresa.getIdNotaFiscalServicoGateway() == null) && (nota.get_idNotaFiscalServicoGateway() == null)) {
				throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa/nota informado.");
			} else {
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				configGateway.setIdNotaFiscalServicoGateway((empresa != null && empresa.getIdNotaFiscalServicoGateway() != null) ?
																  empresa.getIdNotaFiscalServicoGateway() :
																  nota.get_idNotaFiscalServicoGateway());

				configGateway = this.findByOnlyPrimaryKey(configGateway, usuario);
				if (configGateway != null && configGateway.getIdNotaFiscalServicoGateway() != null) {
					if (!isResolverNotasCanceladas
							&& StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
											 NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS))
						return;
		
					// This path queries through ManagerSaasServiceImpl, while the polling methods
					// use the Unirest-based implementation.
					ManagerSaasService saas = new ManagerSaasServiceImpl();
		
					try {
						String status = nota.getNfseStatus();
						NFSeConsulta retorno = findByIdIntegracao(nota, configGateway, empresa, usuario, saas);
						
						// A missing row or a missing integration id is treated as a failed
						// resolution and reported to the caller.
						if (retorno == null || retorno.getIdintegracao() == null)
							throw new GenericException("Erro ao tentar resolver a nota com a Tecnospeed.");
						else if (retorno.getIdintegracao().contains("Nenhum registro encontrado"))
							return;
			
						nota = processaRetornoTecnoSpeed(nota, retorno, configGateway);
						
						nota.setDadosBasicos(usuario, false);
						super.update(nota, usuario);
						registrarLog(nota, nota.getNfseStatus(), "Forçando resolução da nota", null, status, nota.getNfseStatus(), usuario, null);
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				} else throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa/nota informado.");
			}
		} else throw new GenericException("Nenhuma nfse informada.");
	}
	
	
	/**
	 * Asks the gateway to resolve a note, by handle when it has one or by batch number otherwise,
	 * with forcar set. On success the note's reply text, batch and handle are filled, and its
	 * status becomes AGUARDANDO_CONSULTA so the next poll queries it. The finally log runs before
	 * that status change, so it records the status the note had on entry.
	 */
	protected NotaFiscal resolve(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario,
								 ManagerSaasService saas) throws RemoteException, GenericException {
		try {
			Map<String, Object> parameters = new HashMap<>(0);
			parameters.put("NomeCidade", 
				!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase());
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("forcar", true);
			if (Validate.isNullOrEmpty(nota.getHandle())) parameters.put("NumeroLote", nota.getLote());
			else parameters.put("Handle", nota.getHandle());
			
			String response = saas.resolve(nota, config, parameters, usuario);
			 
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")) {
				// Each response line is expected to carry handle, nlote, nnota and motivo. The line
				// is matched by the note's handle when it has one, otherwise the first line is used.
				// If no line matches, get() throws, and the note is handled by the catch below.
				List<NFSeConsulta> notas = handleRetornoLoteNFSE(response, "\n", NOTA_FISCAL_RETORNO_RESOLVE);
				NFSeConsulta nf = notas.stream().filter(tmpNota -> Validate.isNullOrEmpty(nota.getHandle()) || nota.getHandle().equals(tmpNota.getHandle())).findFirst().get();
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				
				// Batch and handle are filled only when the note lacks them; values the note
				// already holds are kept.
				if (Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(nf.getNlote())) {
					nota.setLote(nf.getNlote());
				} if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nf.getHandle())) {
					nota.setHandle(nf.getHandle());
				}
				nota.setRetorno(nf.getMotivo());
								
			} else if (!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				// An EXCEPTION reply keeps its text, without the prefix, as the note's reply.
				nota.setRetorno(response.replace("EXCEPTION", ""));
			} else {
				nota.setRetorno("Alguma inconsistência ocorreu durante a resolução da NFS-e/RPS.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
			throw new GenericException(e);
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Resolvendo situação da NFS-e/RPS", nota.getRetorno(), nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_CONSULTA, usuario, null);
		}
		// Reached only when no exception escaped, so a failed resolution leaves the status as it
		// was.
		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
		
		return nota;
	}
		
	/**
	 * Returns the authorized note's PDF through the gateway manager, falling back to the note's
	 * gateway when config is null. Every failure, including the not-authorized check, reaches the
	 * caller as NotaFiscalGatewayException.
	 */
	@Override
	public RMIFile downloadPDF(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if (usuario != null && usuario.getIdUsuario() != null) {
				try {
					// The note is reloaded so the authorization check uses the stored status
					// rather than the caller's copy.
					nota = this.findByOnlyPrimaryKey(nota, usuario);
					if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
						throw new GenericException("A NFS-e ainda não foi autorizada pela prefeitura");
					}
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					empresa = super.findByOnlyPrimaryKey(empresa, usuario);
					if (config == null) {
						config = new NotaFiscalServicoGateway();
						config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
						config = this.findByPrimaryKey(config, usuario);
					}
					return ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class).downloadPDFNotaFiscal(nota, config, usuario);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NotaFiscalGatewayException(e);
				}
			} else throw new GenericException("Nenhum Usuário informado para esta operação.");
		} else throw new GenericException("Nenhuma NFS-e informada para esta operação.");
	}

	/**
	 * Non-sequential polling step for one note. It acts only on notes that can still change and
	 * are EM_EXECUCAO, reloads the company's gateway into config and queries by integration id. It
	 * then transmits, discards, resolves, cancels or records authorization according to status. A
	 * communication failure only logs and returns; other failures inside the dispatch are logged,
	 * and the note is still saved.
	 */
	@Override
	public NotaFiscal processar(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org) throws RemoteException, GenericException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if (usuario != null && usuario.getIdUsuario() != null) {
				if (config != null && config.getIdNotaFiscalServicoGateway() != null) {
					if (Validate.isNullOrEmpty(nota.getNfseStatus()))
						throw new GenericException("A NFS-e não possui um status.");

					try {
						nota = super.findByOnlyPrimaryKey(nota, usuario);
						if (nota != null && nota.getIdNotaFiscal() != null) {
							// Returning the reloaded note unchanged makes repeated polling of
							// finished or paused notes harmless.
							if (!isPodeAlterarNFSE(nota) || !NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento()))
								return nota;
	
							NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
							empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
							empresa = super.findByOnlyPrimaryKey(empresa, usuario);
							if (empresa != null && empresa.getIdNotaFiscalEmpresa() != null) {
								if (empresa.getIdNotaFiscalServicoGateway() == null)
									throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
								
								// The config argument is refilled from the company's gateway id,
								// so the caller's object reflects the company setting afterwards.
								config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
								config = this.findByOnlyPrimaryKey(config, usuario);
							} else throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
								
							if (config != null && config.getIdNotaFiscalServicoGateway() != null) {
								String statusAtual = null;
								try {
									ManagerSaasService saasUnirest = new ManagerSaasServiceUnirestImpl();
									NFSeConsulta retorno = null;
									
									try {
										retorno = findByIdIntegracao(nota, config, empresa, usuario, saasUnirest);
									} catch (Exception e) {
										e.printStackTrace();
										// The failed query is logged without changing the status;
										// the log row still counts toward the attempt limit.
										registrarLog(nota, "Consulta por ID de integração", "Erro de comunicação com o Manager Saas", e.getMessage(), nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
										return nota;
									}
									
									System.out.println(retorno);
								
									if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) &&
											StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_ENVIO, NotaFiscal.NFSE_AGUARDANDO_CONSULTA)) {
									
										// certificado vencido: a nota fica como está, sem atualização
										if (empresa.getDataVencimentoCertificado() != null &&
												DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1)
											return nota;

										// A note sent for the first time is flagged as processing
										// before transmitir posts it.
										if (!Validate.eq(nota.getProcessando(), 1))
											nota.setProcessando(1);
								
										// nota atual nunca foi enviada para resolucao, portanto, transmitir-la-a
										nota = transmitir(nota, config, empresa, usuario, saasUnirest);
									} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nota.getNfseStatus())) {
										// The gateway has nothing for a note waiting to be
										// discarded, so it is marked DESCARTADA locally.
										nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
										nota.setSituacao("INATIVA");
										nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
										nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
										nota.setProcessando(0);
				
										statusAtual = NotaFiscal.NFSE_DESCARTADA;
									} else {
										// The status before mapping is kept, because the dispatch
										// below depends on both the old and the new status.
										statusAtual = nota.getNfseStatus();
										System.out.println("STATUS ATUAL: " + nota.getNfseStatus());
								
										nota = processaRetornoTecnoSpeed(nota, retorno, config);
										
										System.out.println("STATUS PROCESSAMENTO: " + nota.getNfseStatus());
									
										if (NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
											// An authorized note that was AGUARDANDO_CANCELAMENTO
											// is cancelled at the gateway; any other authorized
											// note has its number copied to its transactions.
											if (NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)) { // nota está autorizada, porém, aguardando cancelamento
												nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
		
												nota = cancelar(nota, config, empresa, usuario, saasUnirest);
		
												 if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
													nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
												 }
											} else {
												nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);
											}
										} else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
											nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
										} else if (NotaFiscal.NFSE_PENDENTE.equals(statusAtual) || (NotaFiscal.NFSE_ENVIADA.equals(statusAtual) && !NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
											// PENDENTE, or ENVIADA not now rejected, go to
											// resolve. REJEITADA notes are moved to
											// AGUARDANDO_DESCARTE with a line added to the
											// cancellation reason, then discarded.
											nota = resolve(nota, config, empresa, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusAtual)) {
											nota = descartar(nota, config, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_REGISTRADA.equals(statusAtual)) {
											nota = resolve(nota, config, empresa, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_REJEITADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
											nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
											nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? "" : nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD.");
											nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
											
											nota = descartar(nota, config, usuario, saasUnirest);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									registrarLog(nota, statusAtual != null ? statusAtual : NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Erro durante o processamento da Nota Fiscal #" + nota.getIdNotaFiscal(),
												 e.getLocalizedMessage(), nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
								}
								
								// Every path that reaches this point saves the note, including
								// those whose dispatch failed and was only logged.
								nota.setDadosBasicos(usuario, false);
								nota = this.update(nota, usuario);
								
								return nota;
							} else throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
						} else throw new GenericException("Nenhuma NFS-e encontrada para esta operação.");
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				} else throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
			} else throw new GenericException("Nenhum Usuário informado para esta operação.");
		} else throw new GenericException("Nenhuma NFS-e informada para esta operação.");
	}
	
	/**
	 * Reads the current value of a tb_generators counter by name, mapped through the
	 * id_nota_fiscal alias into a NotaFiscal. No row gives null. Quotes in the name are doubled
	 * before it is placed in the SQL.
	 */
	@Override
	public Integer getNumeroRpsLote(String gen, Usuario usuario) throws RemoteException, GenericException {
		if (gen != null) gen = gen.replace("'", "''");
		String query = "select valor as id_nota_fiscal from tb_generators g where g.gen = '" + gen + "' ";
		
		ArrayList<NotaFiscal> result = searchByQuery(query, NotaFiscal.class, usuario);
		if (result.isEmpty()) return null;
		
		return result.get(0).getIdNotaFiscal();
	}
	
	/**
	 * Sets the per-CNPJ batch and RPS counters to given values, inserting a counter row when none
	 * exists yet. Counter names are nfse_sequencia_lote or nfse_sequencia_rps followed by the CNPJ
	 * text. For MANAGER_SAAS companies the series number is also set to the RPS value. Either
	 * value may be null to leave that counter alone.
	 */
	@Override
	public void atualizarNumeracaoRps(Integer idNotaFiscalEmpresa, GatewayNotaFiscal gateway, Integer numeroRps, Integer numeroLote, String cnpjEmpresa, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		if (cnpjEmpresa != null) cnpjEmpresa = cnpjEmpresa.replace("'", "''");
			
		try {
			try {
				trxx.startTransaction();
				String query = null;
				ArrayList<NotaFiscal> result = null;
				
				// Existence is checked with a separate query and then inserted or updated through
				// trxx, so the counter write joins the caller's transaction.
				if (numeroLote != null) {
					query = "select valor as id_nota_fiscal from tb_generators g where g.gen = 'nfse_sequencia_lote" + cnpjEmpresa + "' ";
					result = searchByQuery(query, NotaFiscal.class, usuario);
					if (result.isEmpty()) {
						trxx.execute("insert into tb_generators(valor, gen) values ('" + numeroLote + "', 'nfse_sequencia_lote" + cnpjEmpresa + "')");
					} else trxx.execute("update tb_generators set valor='" + numeroLote + "' where gen = 'nfse_sequencia_lote" + cnpjEmpresa + "' ");
				}
				if (numeroRps != null) {
					query = "select valor as id_nota_fiscal from tb_generators g where g.gen = 'nfse_sequencia_rps" + cnpjEmpresa + "' ";
					result = searchByQuery(query, NotaFiscal.class, usuario);
					if (result.isEmpty()) {
						trxx.execute("insert into tb_generators(valor, gen) values ('" + numeroRps + "', 'nfse_sequencia_rps" + cnpjEmpresa + "')");
					} else trxx.execute("update tb_generators set valor='" + numeroRps + "' where gen ='nfse_sequencia_rps" + cnpjEmpresa + "' ");
					
					if (idNotaFiscalEmpresa != null && GatewayNotaFiscal.MANAGER_SAAS.equals(gateway)) {
						trxx.execute("update tb_nota_fiscal_empresa_serie set numero = '" + numeroRps + "' where id_nota_fiscal_empresa = '" + idNotaFiscalEmpresa + "' ");
					}
				}
				if (closeConnection) trxx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();					
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Sequential polling step. synchronized makes concurrent callers on the same manager instance
	 * wait, so RPS numbers are taken and sent one note at a time. Unlike processar, it throws on
	 * an expired certificate and assigns numbering itself before the first transmission.
	 */
	@Override
	public synchronized NotaFiscal processarSequencial(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException {
		if (nota == null || nota.getIdNotaFiscal() == null)
			throw new GenericException("Nenhuma NFS-e informada para esta operação.");
		
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		
		if (config == null  || config.getIdNotaFiscalServicoGateway() == null)
			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");

		
		if (Validate.isNullOrEmpty(nota.getNfseStatus())) {
			throw new GenericException("A NFS-e não possui um status.");
		}
		
		try {
			nota = super.findByOnlyPrimaryKey(nota, usuario);
			if (nota == null || nota.getIdNotaFiscal() == null)
				throw new GenericException("Nenhuma NFS-e encontrada para esta operação.");
						
			if (!isPodeAlterarNFSE(nota))
				return nota;
			
			if (!NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento())) {
				return nota;
			}
			
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);
			
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
			}
			
			// Here an expired certificate is an error rather than a quiet return, so
			// processarNotasSequencialmente prints it and moves to the next note.
			if (empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
				throw new GenericException("O certificado A1 da empresa "+ empresa.getDescricao() +" "+empresa.getCnpj()+" está vencido: "+ empresa.getDataVencimentoCertificado());	
			}
			
			String statusAtual =null;
			ManagerSaasService saasUnirest = new ManagerSaasServiceUnirestImpl();
			NFSeConsulta retorno = findByIdIntegracao(nota, config, empresa, usuario, saasUnirest);
			
			
			// A null query result stops the step; there is nothing to decide the next action on.
			if (retorno == null ) {
				throw new GenericException("Não foi possível obter um retorno da consulta pelo ID_INTEGRACAO: "+ nota.getIdNotaFiscal());
			}
			System.out.println(retorno);
			
			
			if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AGUARDANDO_ENVIO,NotaFiscal.NFSE_AGUARDANDO_CONSULTA})) {
				if (!Validate.eq(nota.getProcessando(), 1)) 
					nota.setProcessando(1);
				
				// Numbering is assigned only when the company controls it and the note has neither
				// RPS nor batch. Example: the gateway's last note has batch 41 and RPS 120, so
				// this note gets batch 42 and RPS 121, and the local counters and series are set
				// to those values.
				if (!Validate.eq(empresa.getNaoControlarNumeracao(), 1) && Validate.isNullOrEmpty(nota.getNumeroRps()) && Validate.isNullOrEmpty(nota.getLote())) {
					NFSeConsulta ultimaNotaAutorizada = findUltimoRpsEmitido(nota, usuario, saasUnirest);
					Integer numeroLote = null;
					Integer numeroRps = null;
					if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() != null && ultimaNotaAutorizada.getNlote() != null) {
						numeroLote =	Integer.valueOf(ultimaNotaAutorizada.getNlote());
						numeroRps = Integer.valueOf(ultimaNotaAutorizada.getNrps());
						System.out.println("Ultima nfse autorizada: LOTE -> "+ (numeroLote) +" N. RPS -> "+ numeroRps);
						
						numeroLote++;
						numeroRps++;
						
						// sincroniza os geradores locais com a numeração seguinte à última do ManagerSaaS
						executeQuery("update tb_generators set valor= "+ numeroRps+ " where gen = 'nfse_sequencia_rps"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
						executeQuery("update tb_generators set valor= "+ numeroLote+ " where gen = 'nfse_sequencia_lote"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);

						if (empresa.getIdNotaFiscalEmpresa() != null && GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway()))
							executeQuery("update tb_nota_fiscal_empresa_serie set numero = '"+  numeroRps +"' where id_nota_fiscal_empresa = '"+ empresa.getIdNotaFiscalEmpresa() +"' ", usuario);


					}
					// When the gateway has no note at all, the next local counter values are used
					// instead.
					if (ultimaNotaAutorizada != null && (ultimaNotaAutorizada.getNrps() ==null &&  ultimaNotaAutorizada.getNlote() == null)) {
						numeroLote = QueryFactory.getGenerator().getGen("nfse_sequencia_lote"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj()));
						numeroRps = QueryFactory.getGenerator().getGen("nfse_sequencia_rps"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj()));
						System.out.println("Nao existe nfs-e no manager saas, utilizando o rps/lote local -> "+ (numeroLote) +" N. RPS -> "+ numeroRps);
						
					}

					
					
					nota.setNumeroRps(numeroRps.toString());
					nota.setLote(numeroLote.toString());
				}

				
				nota = transmitir(nota, config, empresa, usuario, saasUnirest);
				
				// A reply saying a note with that number already exists clears RPS, batch and
				// reply, so the next cycle takes fresh numbers.
				if (NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus()) && nota.getRetorno() != null && nota.getRetorno().contains("existe uma NFSe com o")) {
					nota.setNumeroRps(null);
					nota.setLote(null);
					nota.setRetorno(null);
				}
				statusAtual = nota.getNfseStatus();
			} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nota.getNfseStatus())) {
				// A note waiting for discard that the gateway no longer knows is discarded
				// locally.
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
			} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_ENVIADA.equals(nota.getNfseStatus())) {
				// A sent note that the gateway cannot find is asked to resolve.
				System.out.println("tentando resolver a nfse "+ nota.getIdNotaFiscal());
				nota = resolve(nota, config, empresa, usuario, saasUnirest);
			} else {
				// A row whose situation is EXCEPTION is discarded locally at once and saved, with
				// the reason appended to the reply.
				if ("EXCEPTION".equals(retorno.getSituacao())) {
					System.out.println("nfse com exception "+ nota.getIdNotaFiscal());
					
					nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setProcessando(0);
					
					if (Validate.isNullOrEmpty(nota.getRetorno()))
						nota.setRetorno("Nfse com erro no managersaas. Descartada automaticamente pelo Jacad");
					else 
						nota.setRetorno(nota.getRetorno() +" - Nfse com erro no managersaas. Descartada automaticamente pelo Jacad");
					
					
					nota.setDadosBasicos(usuario, false);
					nota = update(nota, usuario);
					return nota;
				}
				
				System.out.println("Entrou no else - ");
				if (Validate.isNullOrEmpty(retorno.getSituacao())) {
					
					// A row with no situation discards a REGISTRADA or AGUARDANDO_CONSULTA note
					// locally; any other status stops with an exception.
					if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_REGISTRADA})) {
						System.out.println("Nota fiscal "+ nota.getIdNotaFiscal()+" não existente no ManagerSAAS, marcando como DESCARTADA!");
						nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
						nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
						nota.setProcessando(0);
						nota.setDadosBasicos(usuario, false);
						nota = update(nota, usuario);
						return nota;
					} else if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AGUARDANDO_CONSULTA})) {
						System.out.println("Nota fiscal "+ nota.getIdNotaFiscal()+" não existente no ManagerSAAS, marcando como DESCARTADA!");
						nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
						nota.setSituacao("INATIVA");
						nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
						nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
						nota.setProcessando(0);
						nota.setDadosBasicos(usuario, false);
						nota = update(nota, usuario);
						return nota;
					}
					
					throw new GenericException("Não foi possível obter o status do retorno da consulta pelo ID_INTEGRACAO: "+ nota.getIdNotaFiscal() +" nfse status: "+ nota.getNfseStatus());
				}

				statusAtual = nota.getNfseStatus();
				// The gateway's situation is copied as the note status only when NotaFiscal
				// recognises it. Otherwise the note moves to NFSE_INTEGRACAO_ERRO with the
				// unexpected value added to its reply.
				if (NotaFiscal.isValidStatus(retorno.getSituacao())) {
					nota.setNfseStatus(retorno.getSituacao());
				} else {
					nota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
					nota.setRetorno(StringUtil.coalesce(nota.getRetorno(), "")+" Status incorreto retornado: "+ retorno.getSituacao());
				}
				
				// Batch and handle are only filled in, never replaced, from the returned row.
				if (Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(retorno.getNlote()))
					nota.setLote(retorno.getNlote());
				if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(retorno.getHandle()))
					nota.setHandle(retorno.getHandle());
			}
			
			// A note still waiting to send is saved and returned without going through the
			// dispatch below.
			if (NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())) {
				nota = update(nota, usuario);
				return nota;
			}
			
			if (NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
				if (NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)) {
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota = cancelar(nota, config, empresa, usuario, saasUnirest);
					if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()))
						nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
				} else {
					nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);
				}
			} else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
				nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
			} else if (!NotaFiscal.NFSE_PENDENTE.equals(statusAtual) && (!NotaFiscal.NFSE_ENVIADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
				// This branch covers every case except PENDENTE and a not-rejected ENVIADA, which
				// fall to the final resolve. AGUARDANDO_DESCARTE is discarded, REGISTRADA is
				// resolved, and REJEITADA is moved to discard.
				if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusAtual)) {
					nota = descartar(nota, config, usuario, saasUnirest);
				} else if (NotaFiscal.NFSE_REGISTRADA.equals(statusAtual)) {
					nota = resolve(nota, config, empresa, usuario, saasUnirest);
					
				} else if (NotaFiscal.NFSE_REJEITADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
					
					nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento())?"":nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD.");
					nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					nota = descartar(nota, config, usuario, saasUnirest);
				}
			} else {
				nota = resolve(nota, config, empresa, usuario, saasUnirest);
			}
			
			// Any final status marks processing as concluded before the note is saved.
			if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AUTORIZADA,NotaFiscal.NFSE_CANCELADA,NotaFiscal.NFSE_CANCELADA_MANUALMENTE,NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,NotaFiscal.NFSE_DESCARTADA,NotaFiscal.NFSE_DISPENSADA,NotaFiscal.NFSE_DENEGADA})) {
				if (!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setProcessando(0);
				}
			}

			nota.setDadosBasicos(usuario, false);
			nota = update(nota, usuario);
			return nota;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Copies the authorized note's number, batch, emission date, status and reply into every
	 * linked transaction that is not consolidated. It then queues the e-mail job when the company
	 * sends notes by e-mail, the taker's address is valid and no e-mail was sent yet, and finally
	 * logs the authorization.
	 */
	protected NotaFiscal processsarAutorizacaoNotaFiscal(NotaFiscal nota, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, Usuario usuario) throws GenericException, RemoteException, SQLException {		
		String query = "update"
						+" \ttb_nota_fiscal_transacao nt"
						+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
						+" set"
						+" \tt.nfse_numero='"+ escapeSqlLiteral(nota.getNumero()) +"',"
						+" \tt.nota_fiscal='"+ escapeSqlLiteral(nota.getNumero()) +"',"
						+"\tt.nfse_lote='"+ escapeSqlLiteral(nota.getLote()) +"',"
						+" \tt.nfse_emissao='"+ escapeSqlLiteral(nota.getDataEmissao()) +"',"
						+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
						+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
						+" where"
						+" \tcoalesce(t.consolidado, 0) = 0"
						+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
		
		executeQuery(query, usuario);
		// Sending is deferred to the processing queue at NORMAL priority rather than done inline,
		// so a mail failure cannot undo the authorization.
		if ( (Validate.eq(empresa.getEnviarNotaFiscalPorEmail(), 1) && Validate.isValidEmail(nota.get_emailTomador())) && Validate.eq(nota.getEmailEnviado(), 0)) {
			new FilaProcessamentoManagerImpl().agendarProcessamento(nota, FinanceiroJobRoutines.NFSE_ENVIO_EMAIL, FilaProcessamentoPriority.NORMAL, null, usuario);
		}
		registrarLog(nota, NotaFiscal.NFSE_AUTORIZADA, "Nota Fiscal autorizada com sucesso", "", NotaFiscal.NFSE_AUTORIZADA, nota.getNfseStatus(), usuario, null);
		return nota;
	}
	
	/**
	 * Batch version of the copy above, run in one transaction: notes not AUTORIZADA are skipped,
	 * and any failure rolls back every update.
	 */
	@Override
	public void registrarNumeracaoTransacao(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException {
		if (Validate.isEmpty(notas)) {
			throw new GenericException("Nenhuma NFS-e informada");
		}
				
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum usuário informado para esta operação");
				
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			for (NotaFiscal nota : notas) {
				if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()))
					continue;
				
				String query  ="update"
								+" \ttb_nota_fiscal_transacao nt"
								+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
								+" set"
								+" \tt.nfse_numero='"+ escapeSqlLiteral(nota.getNumero()) +"',"
								+" \tt.nota_fiscal='"+ escapeSqlLiteral(nota.getNumero()) +"',"
								+"\tt.nfse_lote='"+ escapeSqlLiteral(nota.getLote()) +"',"
								+" \tt.nfse_emissao='"+ escapeSqlLiteral(nota.getDataEmissao()) +"',"
								+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
								+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
								+" where"
								+" \tcoalesce(t.consolidado, 0) = 0"
								+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
				
				trxx.execute(query);
			}
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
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
	
	/**
	 * Clears number, batch and emission date on the linked non-consolidated transactions and
	 * stores the new status and reply, then logs the cancellation.
	 */
	protected NotaFiscal processsarCancelamentoNotaFiscal(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws GenericException, RemoteException, SQLException {		
		String query = "update"
						+" \ttb_nota_fiscal_transacao nt"
						+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
						+" set"
						+" \tt.nfse_numero=null,"
						+" \tt.nota_fiscal=null,"
						+"\tt.nfse_lote=null,"
						+" \tt.nfse_emissao=null,"
						+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
						+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
						+" where"
						+" \tcoalesce(t.consolidado, 0) = 0"
						+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
		
		executeQuery(query, usuario);
		registrarLog(nota, NotaFiscal.NFSE_AUTORIZADA, "Nota Fiscal cancelada com sucesso", "", NotaFiscal.NFSE_AUTORIZADA, nota.getNfseStatus(), usuario, null);
		return nota;
	}
	
	/**
	 * Doubles backslashes and single quotes so a value can sit inside a quoted SQL literal: "it's"
	 * becomes "it''s" and "a\b" becomes "a\\b". String.valueOf renders null as the text null.
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * Marks a note CANCELADA_MANUALMENTE without calling the gateway. Notes already cancelled or
     * discarded come back unchanged, and so does any note not AGUARDANDO_LIBERACAO_ENVIO when
     * permissaoTodosStatus is false. It writes its log row directly and follows the own-or-caller
     * transaction rule. That rule lets geraGuiaRetencaoParaTransacaoExistente run it inside its
     * own transaction.
     */
    @Override
    public NotaFiscal cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
        try {
            // The stored note is read first, so the decision uses the current status and not the
            // caller's copy.
            nota = findByOnlyPrimaryKey(nota, usuario);
            if (nota == null || nota.getIdNotaFiscal() == null)
                throw new GenericException("NFS-e não encontrada.");

            if (StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS}))
                return nota;

            if (!NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus())) {
                if (!permissaoTodosStatus)
                    return nota;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e);
        }

        boolean closeConnection = false;
        if (trxx == null) {
            trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trxx.startTransaction();
            NotaFiscalLog log = new NotaFiscalLog();
            log.setIdNotaFiscal(nota.getIdNotaFiscal());
            log.setDescricao("Cancelado Manualmente pelo Usuário");

            log.setDadosBasicos(usuario, true);
            log.setNfseStatusAnterior(nota.getNfseStatus());
            log.setNfseStatusNovo(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            log.setOperacao(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            log.setDataRegistro(DateUtil.getTimestamp());
            log.setMensagemRetorno("");
            trxx.insert(log, usuario);

            nota.setMotivoCancelamento(motivo);
            nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            // The note becomes inactive with processing concluded, and the acting user is recorded
            // as the canceller.
            nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
            nota.setSituacao("INATIVA");
            nota.setIdUsuarioCancelamento(usuario.getIdUsuario());
            trxx.update(nota, usuario);

            if (closeConnection)
                trxx.commitTransaction();

            return nota;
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
                if (closeConnection)
                    trxx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

    /**
     * Sends without forcing errors: a missing e-mail account or a failed delivery does not raise.
     */
    @Override
    public void enviarEmail(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects) throws RemoteException, GenericException {
        enviarEmail(nota, config, usuario, org, isRefreshObjects, false);
    }

    /**
     * Mails an authorized note's PDF to its taker, with config falling back to the note's gateway.
     * The PDF is written to the temp directory under its own file name and attached. The company's
     * template, if any, supplies title, body and footer after tag replacement; otherwise a default
     * body is chosen by person type. With isThrowException, a missing account or any delivery not
     * ENVIO_REALIZADO raises, and every failure reaches the caller as GuiException.
     */
    @Override
    public void enviarEmail(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects, boolean isThrowException) throws RemoteException, GenericException {

        if (nota == null || nota.getIdNotaFiscal() == null)
            throw new GenericException("Nenhuma NFS-e informada para esta operação.");

        if (usuario == null || usuario.getIdUsuario() == null)
            throw new GenericException("Nenhum Usuário informado para esta operação.");

        if (org == null || org.getIdOrg() == null)
            throw new GenericException("Nenhuma Org informada para esta operação.");

        if (config == null && nota.get_idNotaFiscalServicoGateway() == null) {
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
        }

        if (config == null) {
            config = new NotaFiscalServicoGateway();
            config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
            config = findByOnlyPrimaryKey(config, null);
        }

        if (config == null || config.getIdNotaFiscalServicoGateway() == null)
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");

        EmailFinanceiroManager em = ObjectManagerServerCache.getInstance().newInstance(EmailFinanceiroManager.class);
        try {
            // Recuperar conta de e-mail
            IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
            ContaEmail conta = fce.getEmailContaNFSE(org.getIdOrg());
            if (conta == null && isThrowException) {
                throw new GenericException("Nenhuma conta de e-mail foi configurada para o módulo de NFS-e ou definida como padrão");
            }

            // Reloading is optional, so callers holding fresh objects avoid two reads.
            if (isRefreshObjects) {
                nota = super.findByOnlyPrimaryKey(nota, usuario);
                config = super.findByOnlyPrimaryKey(config, usuario);
            }

            if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()))
                throw new GenericException("Somente NFS-e autorizadas podem ser enviadas por e-mail.");

            RMIFile file = downloadPDF(nota, config, usuario);

            // A file with the same name already in the temp directory is overwritten, since
            // FileOutputStream truncates it.
            String toSave = System.getProperty("java.io.tmpdir") + File.separator + file.getOnlyFileName();

            File novo = new File(toSave);
            OutputStream output = new FileOutputStream(novo);
            try {
                IOUtils.write(file.getContent(), output);
                output.flush();
            } finally {
                output.close();
            }

            TemplateEmail templateEmail = null;
            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
            empresa = findByPrimaryKey(empresa, null);

            if (empresa.getIdTemplateEmail() != null) {
                templateEmail = new TemplateEmail();
                templateEmail.setIdTemplateEmail(empresa.getIdTemplateEmail());
                templateEmail = findByPrimaryKey(templateEmail, null);
            }

            EmailObject email = BaseEmailWrapper.getEmailObject(templateEmail, nota, conta);
            if (templateEmail != null) {
                email.setMensagem(nota.processTagsReplacing(nota, templateEmail.getMensagem()));
                email.setTitulo(nota.processTagsReplacing(nota, templateEmail.getTitulo()));
                email.setRodape(nota.processTagsReplacing(nota, email.getRodape()));
            } else {
                email.setTitulo("NFS-e");
                // Without a template, physical persons get a greeting built from the <GENERO> and
                // <NOME> tags, and others one built from <NOME_IMPRESSAO>.
                if ("FISICA".equals(nota.get_tipoPessoaTomador())) {
                    email.setMensagem(nota.processTagsReplacing(nota, "Prezad<GENERO> <b><NOME>, segue em anexo a sua NFS-e."));
                } else {
                    email.setMensagem(nota.processTagsReplacing(nota, "Prezado <b><NOME_IMPRESSAO>, segue em anexo a sua NFS-e."));
                }
            }

            EmailAnexo ae = new EmailAnexo();
            ae.setDadosBasicos(usuario, true);
            ae.setFile(novo);
            ae.setFilename(file.getFileName());
            email.getAnexos().add(ae);

            ArrayList<EmailObject> response = em.enviarEmail(email, usuario);
            if (Validate.isNotEmpty(response)) {
                for (EmailObject e : response) {
                    // A delivery that did not reach ENVIO_REALIZADO is reported only when the
                    // caller asked for exceptions.
                    if (isThrowException && !"ENVIO_REALIZADO".equals(e.getStatus())) {
                        throw new GuiException("Não foi possível enviar a NFS-e para o tomador com o e-mail: " + e.getToEmail());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
    }

	/**
	 * Maps a gateway row onto the note. Handle, integration id, cleaned reply, protocol, batch and
	 * RPS are copied when present, and the situation sets status and processing flags. PENDENTE,
	 * ENVIADA, REGISTRADA, GERADA, REJEITADA and an empty situation keep processing running;
	 * DISPENSADA, CANCELADA, DENEGADA and AUTORIZADA conclude it. An unknown situation leaves the
	 * status untouched, and a null row returns the note unchanged.
	 */
	protected NotaFiscal processaRetornoTecnoSpeed(NotaFiscal nota, NFSeConsulta retorno, NotaFiscalServicoGateway config) throws GenericException, RemoteException {
    	if(retorno == null){
    	    return nota;
        }
    	System.out.println(retorno.toString());

    	if(! Validate.isNullOrEmpty(retorno.getHandle())){
    		nota.setHandle(retorno.getHandle());
    	}

    	if(!Validate.isNullOrEmpty(retorno.getIdintegracao())){
    		nota.setIdIntegracao(retorno.getIdintegracao());
    	}

    	if(!Validate.isNullOrEmpty(retorno.getMotivo())){
    		// The gateway's converter-exception prefix and every question mark are stripped from
    		// the reason before it becomes the note's reply.
    		nota.setRetorno(retorno.getMotivo().replace("EspdManNFSeScriptsConverterException,", "").replace("?",""));
    	}

        if(!Validate.isNullOrEmpty(retorno.getNprotocolo())){
    		nota.setNumeroProtocolo(retorno.getNprotocolo());
    	}

    	if(!Validate.isNullOrEmpty(retorno.getNlote()) && ! retorno.getNlote().equals(nota.getLote())){
    		nota.setLote(retorno.getNlote());
    	}

    	if(! Validate.isNullOrEmpty(retorno.getNrps()) && ! retorno.getNrps().equals(nota.getNumeroRps())){
    		nota.setNumeroRps(retorno.getNrps());
    	}


    	if(Validate.isNullOrEmpty(retorno.getSituacao())){
    		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	}else if ("PENDENTE".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_PENDENTE);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if("DISPENSADA".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_DISPENSADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
    	}  else if ("ENVIADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("CANCELADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
    		// A cancellation date that fails to parse is printed and left as it was.
    		if(! Validate.isNullOrEmpty(retorno.getDtcancelamento())){
    			try {
					synchronized (SDF_DATA_CANCELAMENTO) {
						nota.setDataCancelamento(new Timestamp(SDF_DATA_CANCELAMENTO.parse(retorno.getDtcancelamento()).getTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	} else if ("REGISTRADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_REGISTRADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("GERADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_GERADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("DENEGADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_DENEGADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);

        } else if("REJEITADA".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
        } else if ("AUTORIZADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_AUTORIZADA);
    		nota.setNumero(retorno.getNnota());
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);

        	// An authorized note keeps its own RPS when it has one and takes the gateway's only
        	// when empty.
        	if(Validate.isNullOrEmpty(nota.getNumeroRps())){
        		nota.setNumeroRps(retorno.getNrps());
        	}

    		if(! Validate.isNullOrEmpty(retorno.getDtautorizacao())){
    			try {
					synchronized (SDF_DATA_AUTORIZACAO) {
						nota.setDataAutorizacao(new Timestamp(SDF_DATA_AUTORIZACAO.parse(retorno.getDtautorizacao()).getTime()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		}

    		// With an authorization date, the company is loaded to check it. Unless the company
    		// disables the check, an authorization dated before emission marks the note REJEITADA
    		// and inactive with its number cleared. A note emitted on day 10 and authorized on day
    		// 9 is rejected.
    		if(nota.getDataAutorizacao() != null){
                NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
                empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
                try {
                    empresa = super.findByOnlyPrimaryKey(empresa, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
                    throw new GenericException("Empresa da NFSe não foi encontrada para realizar esta operação.");
                }

	    		if(! Validate.eq(empresa.getNaoValidarDataAutorizacao(), 1)){
	    			if(DateUtil.compareOnlyDates(new java.util.Date(nota.getDataAutorizacao().getTime()), new java.util.Date(nota.getDataEmissao().getTime())) < 0){
				    	nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
			            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				    	nota.setRetorno("Nenhuma NFS-e pode ser autorizada antes da sua emissão/competência: " + (nota.getRetorno() == null ? "sem mensagem de retorno da prefeitura." : nota.getRetorno()));

				    	nota.setMotivoCancelamento("O lote e/ou número é referente a uma nfs-e antiga. Cancelada automaticamente pelo sistema JACAD");
				    	nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				    	nota.setSituacao("INATIVA");
				    	nota.setNumero(null);
		            }
	    		}
    		}
    	}

    	return nota;
    }

    /**
     * Final statuses return false: AUTORIZADA, the three cancelled ones, DESCARTADA, DISPENSADA,
     * DENEGADA and ERRO_ENVIO_LOTE. Any other status, including null, may still be processed.
     */
    private boolean isPodeAlterarNFSE(NotaFiscal nota){

        if(NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())){
            return false;
        } else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()) || NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus()) || NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus())) {
            return false;
        } else if(NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_DISPENSADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_DENEGADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_ERRO_ENVIO_LOTE.equals(nota.getNfseStatus())){
            return false;
        }

        return true;

    }

	/**
	 * Sends one note: renders its tx2, marks it sent and posts it. A normal reply is parsed for
	 * handle, batch, RPS and reply text, with rejection and still-processing texts setting the
	 * status; an AUTORIZADA reply triggers a query and mapping. Storage of the note's files is
	 * then scheduled. A thrown error puts the note back to AGUARDANDO_ENVIO unsent, and the
	 * finally log makes every transmission count toward the attempt limit.
	 */
	protected NotaFiscal transmitir(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		String response = null;
		try {
			Map<String, Object> parameters = new HashMap<>(0);

			LinkedList<String> tx2 = geraTx2(nota, usuario);
			parameters.put("arquivo", 
					tx2ToParameterString(tx2));
			// The note is marked sent before the post; the catch below sets it back to 0 if the
			// post fails.
			nota.setEnviada(1);
	        response = saas.envia(nota, config, parameters, usuario);
	        System.out.println("RESPONSE ENVIO TECNOSPEED: "+response);
	        // A timeout reply is turned into an exception, so the catch below resets the note for
	        // another attempt.
	        if(response.contains("Read timed out")) {
				throw new GenericException("Erro na resposta do servidor: " + response);	
	        }
			if (response != null && !response.toUpperCase().startsWith("EXCEPTION")) {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_AUTORIZADA, NFSeConsulta.class);
				if(response.contains("Nota Rejeitada") ||
						response.contains("Lote de Notas Rejeitado Pelo Servidor")) {
					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
				}
				if(response.contains("Lote ainda em processamento")) {
					nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
				}
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				if (!Validate.isNullOrEmpty(nf.getHandle()))
					nota.setHandle(nf.getHandle());
				if (!Validate.isNullOrEmpty(nf.getNlote())) 
					nota.setLote(nf.getNlote());
				if (!Validate.isNullOrEmpty(nf.getNrps())) 
					nota.setNumeroRps(nf.getNrps());
				// Any reply mentioning AUTORIZADA is confirmed through findByIdIntegracao, and the
				// row found is mapped onto the note.
				if(response.toUpperCase().contains("AUTORIZADA")) {
  				    nota.setNfseStatus(NotaFiscal.NFSE_AUTORIZADA);
  				    NFSeConsulta retorno = findByIdIntegracao(nota, config, empresa, usuario, saas);
  				    nota = processaRetornoTecnoSpeed(nota, retorno, config);
				}
				 // File storage is scheduled for every non-exception reply, whatever status the
				 // note ended with.
				 ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class).
				 agendarArmazenamentoArquivosStorage(nota, null, usuario);
			} else if(response != null && !response.toUpperCase().startsWith("Nota Rejeitada")){
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_AUTORIZADA, NFSeConsulta.class);
				if(response.toUpperCase().contains("REJEITADO")) {
					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
				}
				nota.setRetorno(nf != null  && !Validate.isNullOrEmpty(nf.getMotivo()) ? nf.getMotivo().replace("\\delimiter", "") : "");
			}
			else {
				nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
				nota.setDataTransmissao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setRetorno("NFS-e enviada com sucesso para prefeitura.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getMessage();
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
			nota.setEnviada(0);
			// Send, timeout and signature errors are parsed with the certificate-expiry column
			// list, and the parsed reason becomes the reply. The note is returned at once with
			// AGUARDANDO_ENVIO.
			if (!Validate.isNullOrEmpty(e.getMessage()) && (e.getMessage().contains("Erro ao Enviar") || 
					                                        e.getMessage().contains("Read time") ||
					                                        e.getMessage().contains("EspdManNFSeSignatureException"))) {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO, NFSeConsulta.class);
				nota.setRetorno(nf.getMotivo());
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
				return nota;
			}
			nota.setRetorno(e.getMessage());
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_ENVIADA,  "Trasmitiu a nota fiscal #" + nota.getIdNotaFiscal(), response, NotaFiscal.NFSE_AGUARDANDO_ENVIO, nota.getNfseStatus(), usuario, null);
		}
		return nota;
	}
	
	/**
	 * Sends a whole batch as one tx2 request. A normal reply makes the batch ENVIADO and takes its
	 * number from the first returned row; the batch is saved before the rejection or in-progress
	 * texts are read, and those only change statuses in memory. An EXCEPTION reply makes it
	 * REJEITADO and concludes every note as ERRO_ENVIO_LOTE. Transport, validation and
	 * authentication errors are rethrown unchanged; other errors reset the batch to
	 * AGUARDANDO_ENVIO and are rethrown.
	 */
	protected NotaFiscalLote transmitirLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, 
			Usuario usuario, ManagerSaasServiceV2 saas) throws RemoteException, GenericException, ManagerSaasAuthenticationException, ManagerSaasValidacaoException, ManagerSaasNfseExistenteException, NotaFiscalLoteException {
		String response = null;
		try {
			Map<String, Object> parameters = new HashMap<>(0);

			LinkedList<String> tx2 = geraTx2Lote(lote, usuario);
			parameters.put("arquivo", 
					tx2ToParameterString(tx2));
	        response = saas.enviaLote(empresa, config, parameters, usuario);
	        System.out.println("RESPONSE ENVIO TECNOSPEED: "+response);
	        if(response.contains("Read timed out")) 
				throw new GenericException("Erro na resposta do servidor: " + response);	

	        List<NFSeConsulta> notas = null;
	        
			if (response != null && !response.toUpperCase().startsWith("EXCEPTION")) {
				notas = handleRetornoLoteNFSE(response, "\n", NOTA_FISCAL_RETORNO_AUTORIZADA);
				lote.setStatus(NotaFiscalLote.ENVIADO);
				lote.setEnviado(1);
				lote.setNumeroLote(notas.get(0).getNlote());
				
				// The saved batch holds ENVIADO and its number; later status changes in this
				// method stay in memory until the caller saves the batch.
				update(lote,usuario);
				
				if(response.contains("Nota Rejeitada") ||
						response.contains("Lote de Notas Rejeitado Pelo Servidor")) {
	  				lote.setStatus(NotaFiscalLote.REJEITADO);
	  				for(NotaFiscal nota : lote.getNotas()) {
	  					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
	  				}
	  				lote.setRetorno(response);
				}
				if(response.contains("Lote ainda em processamento")) {
				    for(NotaFiscal nota : lote.getNotas()) 
  				        nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
  				    
  				    lote.setRetorno(response);
  				}
				if(response.toUpperCase().contains("AUTORIZADA")) {
	  				lote.setRetorno(response);
				}
			} else {
				lote.setStatus(NotaFiscalLote.REJEITADO);
				lote.setRetorno(response);
				for(NotaFiscal nota : lote.getNotas()) {
  					nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
  					nota.setProcessando(0);
  					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
  				}
			}
		} catch (UnirestException e) {
			response = e.getMessage();
			lote.setRetorno(e.getMessage());
			throw e;
		} catch (ManagerSaasValidacaoException e) {
			throw e;
		} catch (ManagerSaasAuthenticationException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getMessage();
			lote.setStatus(NotaFiscalLote.AGUARDANDO_ENVIO);
			lote.setEnviado(0);
			if (Validate.isNullOrEmpty(e.getMessage()) || (!e.getMessage().contains("Erro ao Enviar") && 
					!e.getMessage().contains("Read time") &&
					!e.getMessage().contains("EspdManNFSeSignatureException"))) {
				lote.setRetorno(e.getMessage());
				
			} else {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO, NFSeConsulta.class);
				lote.setRetorno(nf.getMotivo());
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
			}
			throw e;
		} finally {
			// Every attempt is logged on the batch with the reply or error text and the resulting
			// batch status.
			registrarLogLote(lote, "ENVIADO",  "Trasmitiu o lote de nota fiscal #" + lote.getIdNotaFiscalLote(), response, "AGUARDANDO_ENVIO", lote.getStatus(), usuario, null);
		}
		return lote;
	}


	
	/**
	 * Asks the gateway to discard a note by handle; a note without a handle is refused. A reply
	 * starting with OK marks it DESCARTADA and inactive, and lowers the company's RPS and batch
	 * counters by one each, so a counter at 121 goes back to 120. Any other reply keeps
	 * AGUARDANDO_DESCARTE for a later retry.
	 */
	protected NotaFiscal descartar(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		if(Validate.isNullOrEmpty(nota.getHandle())) 
			throw new GenericException("A NFS-e informada não possui Handle ainda, e por isto não pode ser descartada ainda.");
		try {
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				empresa = super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(empresa==null || empresa.getIdNotaFiscalEmpresa() == null) 
				throw new GenericException("Empresa da NFSe não foi encontrada para realizar esta operação.");
			Map<String, Object> parameters = new HashMap<>(0);
			parameters.put("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase())); 
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("Handle", nota.getHandle());
			String response = saas.descarta(nota, config, parameters, usuario);
			System.out.println("RESPONSE DESCARTE: "+response);

			if(response != null && response.startsWith("OK")) {
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
				// devolve as sequências de RPS e de lote da empresa
				executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_rps"+StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
				executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_lote"+StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
			} else {
				nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);	
			}
			nota.setRetorno(response);
		} catch (Exception  e) {
			e.printStackTrace();
			// A "not found" error is treated as already discarded, without touching the counters.
			if(e.getMessage() != null && e.getMessage().contains("Nenhuma NFS-e foi encontrada")){
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
				return nota;
			}
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);	
			nota.setRetorno(e.getLocalizedMessage());
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_DESCARTE,  "Solicitou o descarte da nota fiscal", nota.getRetorno(), NotaFiscal.NFSE_AGUARDANDO_DESCARTE, nota.getNfseStatus(), usuario, null);
		}
		return nota;
	}


	/**
	 * Asks the gateway to cancel a note by handle, adding the company's cancellation code when it
	 * has one. The note goes to AGUARDANDO_CONSULTA unless the reply reason says the cancellation
	 * was approved, which makes it CANCELADA. Errors are not rethrown: they become the note's
	 * reply, and the finally log records the attempt.
	 */
	protected NotaFiscal cancelar(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		if(Validate.isNullOrEmpty(nota.getHandle())) 
			throw new GenericException("A NFS-e informada não possui Handle ainda, e por isto não pode ser cancelada ainda.");
		String response = "";
		try {
			Map<String, Object> parameters = new HashMap<>(0);
			parameters.put("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase())); 
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("Handle", nota.getHandle());
			if(!Validate.isNullOrEmpty(empresa.getCodigoCancelamento()))
				parameters.put("CodigoCancelamento", StringUtil.retiraFormatacao(empresa.getCodigoCancelamento()));
			response = saas.cancela(nota, config, parameters, usuario);
			System.out.println("RESPONSE CANCELAR: "+response);
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")) {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO, NFSeConsulta.class);
				if(nf.getMotivo() != null &&  nf.getMotivo().contains("Cancelamento de NFS-e Homologado")) {
  				    nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
				}
				nota.setRetorno(nf.getMotivo());
			} else if(!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				nota.setRetorno(response.replace("EXCEPTION",""));
			} else {
				nota.setRetorno("Alguma inconsistência ocorreu durante a solicitação de cancelamento.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO,  "Solicitou o cancelamento da nota fiscal", nota.getRetorno(), NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO, nota.getNfseStatus(), usuario, null);
		}
		return nota;

	}
	
	/**
	 * Joins the lines with CRLF after each one, the last included: ["a", "b"] becomes
	 * "a\r\nb\r\n".
	 */
	private String tx2ToParameterString(LinkedList<String> tx2) {
		String result = "";
		for(String s : tx2) 
			result += s+ "\r\n";
		return result;
	}

	/**
	 * Moves only notes in AGUARDANDO_LIBERACAO_ENVIO to AGUARDANDO_ENVIO with processing running.
	 * Each note is saved and logged on its own, with no shared transaction.
	 */
	@Override
	public void liberarNotasParaTransmissao(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException{
		for (NotaFiscal nf:notas) {
			if(StringUtil.in(nf.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO)) {
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nf.setProcessando(1);
				nf.setDadosBasicos(usuario,false);
				super.update(nf, usuario);
				registrarLog(nf,NotaFiscal.NFSE_AGUARDANDO_ENVIO,"Nota Liberada para envio",null,NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO,NotaFiscal.NFSE_AGUARDANDO_ENVIO,usuario,null);
			}
		}
	}
	/**
	 * Takes a note without a gateway number out of its batch and back to AGUARDANDO_ENVIO with
	 * processing waiting; a numbered note throws an unchecked exception. The batch becomes
	 * NOTAS_REMOVIDAS once it holds no notes, and every removal is logged on the batch.
	 */
	@Override
	public void removerNotaFiscaldoLote(NotaFiscal nota, Usuario usuario) throws GenericException, RemoteException{
		if(!Validate.isNullOrEmpty(nota.getNumero()))
			throw new RuntimeException("A nota fiscal já possui um número no integrador, portanto não pode ser removida. ");
		Integer idNotaFiscalLote = nota.getIdNotaFiscalLote();
		String notaStatusAnterior = nota.getNfseStatus();
		nota.setIdNotaFiscalLote(null);
		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
		nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
		nota.setProcessando(0);
		nota.setDadosBasicos(usuario,false);
		super.update(nota, usuario);
		registrarLog(nota,NotaFiscal.NFSE_AGUARDANDO_ENVIO,"Nota removida do lote e liberada para envio",null,notaStatusAnterior,NotaFiscal.NFSE_AGUARDANDO_ENVIO,usuario,null);
		// The batch is reloaded after the note's update, so its note list no longer contains the
		// removed note.
		NotaFiscalLote lote = findLoteById(new NotaFiscalLote(idNotaFiscalLote),null);
		
		String statusAnterior = lote.getStatus();
		if(lote.getNotas()!=null && lote.getNotas().isEmpty()) {
			lote.setStatus(NotaFiscalLote.NOTAS_REMOVIDAS);
			super.update(lote, usuario);
		}
		
		registrarLogLote(lote, "NOTAS_REMOVIDAS", "Nota "+nota.getIdNotaFiscal()+ " removida do lote", null, statusAnterior, lote.getStatus(), usuario,null);
	}
	/**
	 * Like liberarNotasParaTransmissao, but also releases notes in NFSE_INTEGRACAO_ERRO, logging
	 * each note's previous status.
	 */
	@Override
	public void liberarNotasParaTransmissaoIntegracao(ArrayList<NotaFiscal> notas, Usuario usuario)
			throws RemoteException, GenericException {
		
		for (NotaFiscal nf : notas) {
			if (NotaFiscal.NFSE_INTEGRACAO_ERRO.equals(nf.getNfseStatus()) || NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus())) {
				String notaFiscalStatusAnterior = nf.getNfseStatus();
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nf.setProcessando(1);
				nf.setDadosBasicos(usuario, false);
				super.update(nf, usuario);
				registrarLog(nf, NotaFiscal.NFSE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null, notaFiscalStatusAnterior, NotaFiscal.NFSE_AGUARDANDO_ENVIO, usuario, null);
			} else {
				continue;
			}
		}
	}
	
	/**
	 * Creates a receivable with one retention guide per installment. valorBruto is the amount of
	 * one installment: with 500 and 3 installments the item totals 1500, and each guide is
	 * computed on 500. Guide items are added to every transaction before totals are summed, and
	 * each item is assigned 100% to the cost center. The guides are stored after the transactions
	 * are generated, all in one transaction.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<Transacao> criaContaReceberComGuiaRetencao(PlanoConta pc, Perfil pagador, CentroCusto cc, UnidadeFisica unidadeFisica, String descricao,
			Integer nrParcelas, Double valorBruto, Date dataVencimento, Date dataCompetencia, Servico servico, NotaFiscalServico notaServico, IUsuario usuario) throws RemoteException, GenericException {

		if (Validate.isNullOrEmpty(descricao)) {
			throw new GenericException("Nenhuma descrição informada!");
		}

		if (pc == null) {
			throw new GenericException("Nenhum plano de contas encontrado!");
		}
		// Only analytic revenue plans are accepted: operation SOMA and account type A.
		if (!PlanoConta.SOMA.equals(pc.getOperacao())) {
			throw new GenericException("O plano de contas informado não é do tipo receita!");
		}
		if (!"A".equals(pc.getTipoConta())) {
			throw new GenericException("Não é possível fazer lançamentos em planos de contas sintéticos.");
		}

		if (pagador == null) {
			throw new GenericException("Nenhum pagador informado");
		}

		if (notaServico == null) {
			throw new GenericException("Nenhum serviço de NFS-e informado");
		}

		if (cc == null) {
			throw new GenericException("Nenhum centro de custos encontrado");
		}
		if (!"ATIVO".equals(cc.getStatus())) {
			throw new GenericException("O centro de custos informado não está ativo!");
		}

		// A physical unit, when given, is set on the payer object used for generation.
		if (unidadeFisica != null) {
			pagador.setIdUnidadeFisica(unidadeFisica.getIdUnidadeFisica());
		}

		Double valorParcela = valorBruto;
		if (nrParcelas > 0) {
			valorBruto = FinanceiroUtil.multiplica(valorBruto, nrParcelas, 2);
		}

		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			TransacaoManagerImpl tm = (TransacaoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			// The org's default active charges and discounts are applied to the generated
			// transactions.
			Encargo encargo = new Encargo();
			encargo.setId_org(((Usuario) usuario).getId_org());
			encargo.setEncargoPadrao(Integer.valueOf(1));
			encargo.setStatus("ATIVO");
			ArrayList<Encargo> encargos = (ArrayList<Encargo>) findByOthersFields(encargo, (Usuario) usuario);

			Desconto desconto = new Desconto();
			desconto.setId_org(((Usuario) usuario).getId_org());
			desconto.setDescontoPadrao(Integer.valueOf(1));
			desconto.setStatus("ATIVO");
			ArrayList<Desconto> descontos = (ArrayList<Desconto>) findByOthersFields(desconto, (Usuario) usuario);

			TransacaoItem contaReceber = new TransacaoItem();
			contaReceber.setTipo("CONTA_RECEBER");
			contaReceber.setDescricao(descricao);

			contaReceber.setValor(valorBruto);
			contaReceber.setIdPlanoConta(pc.getIdPlanoConta());
			contaReceber.setOperacao(pc.getOperacao());
			contaReceber.setFormaPagamento(TransacaoHelperManagerImpl.getFormaPagamento(dataVencimento, nrParcelas));
			if (servico != null) {
				contaReceber.setAplicaConvenio(servico.getAplicaConvenios());
				contaReceber.setAplicaResponsaveis(servico.getAplicaResponsaveis());
			} else {
				contaReceber.setAplicaConvenio(Integer.valueOf(0));
				contaReceber.setAplicaResponsaveis(Integer.valueOf(0));
			}

			ArrayList<ITransacaoItem> servicos = new ArrayList<>();
			servicos.add(contaReceber);
			servicos = tm.getVencimentosItens4(servicos, (Usuario) usuario);

			ITransacaoItem item = servicos.get(0);

			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(item.getTransacoes(), servicos, false, (Usuario) usuario);
			// The base guide is calculated once and cloned per installment. Each clone gets its
			// own id and copies of the items pointing to it through idReferencia.
			NotaFiscalGuiaRetencao guiaBase = NotaFiscalUtil.calcularGuiaRetencao(notaServico, valorParcela, true);
			ArrayList<NotaFiscalGuiaRetencao> guias = new ArrayList<>();
			// UMA GUIA DE RETENCAO POR PARCELA, COM OS ITENS REFERENCIANDO A GUIA
			for (Transacao transacao : transacoes) {
				if (transacao.getItens() == null)
					transacao.setItens(new ArrayList<>(0));
				NotaFiscalGuiaRetencao guia = (NotaFiscalGuiaRetencao) guiaBase.clone();
				guia.setIdNotaFiscalGuiaRetencao(getGen(guia, trxx));
				guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guia.setItens(new ArrayList<>());
				for (TransacaoItem ti : guiaBase.getItens()) {
					TransacaoItem tiClone = ti.cloneTransacaoItem();
					tiClone.setIdReferencia(guia.getIdNotaFiscalGuiaRetencao());
					guia.getItens().add(tiClone);
				}

				transacao.getItens().addAll(guia.getItens());
				guias.add(guia);
			}
			// Transaction values are recalculated after the guide items are added, so the
			// retentions are reflected in each installment's total.
			transacoes = tm.calcularValorTransacaoSomaItens(transacoes, (Usuario) usuario);

			for (Transacao transacao : transacoes) {
				ArrayList<TransacaoItem> itens = transacao.getItens();
				for (TransacaoItem ti : itens) {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setIdCentroCusto(cc.getIdCentroCusto());
					rcc.setPercentual(Double.valueOf(100.0D));
					ti.getCentrosCusto().add(rcc);
				}
			}

			transacoes = tm.gerarTransacoes4(
					pagador, 
					transacoes, 
					encargos, 
					descontos, 
					new ArrayList<IConvenioTransacao>(0), 
					new ArrayList<IPagadorItem>(0), 
					dataCompetencia, 
					false, 
					false, 
					"", 
					Transacao.OUTROS, 
					(Usuario) usuario, 
					trxx);

			// Guides are paired with the generated transactions by position, so gerarTransacoes4
			// is relied on to return them in the order and number they went in.
			for (int i = 0; i < guias.size(); i++) {
				NotaFiscalGuiaRetencao guia = guias.get(i);
				guia.setIdTransacao(transacoes.get(i).getIdTransacao());
				guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guia.setDadosBasicos(usuario, true);
				trxx.insert(guia, usuario);
			}

			trxx.commitTransaction();
			return transacoes;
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

	/**
	 * Recalculates the retention guide of an open, active receivable whose payer is a legal
	 * entity. An authorized note blocks it; another live note is cancelled manually in this
	 * transaction. Old active guides are cancelled and their items removed. A new guide and its
	 * items are stored only when its deductions exceed zero, and boletos cancelled today for the
	 * transaction are then recreated unless the financial configuration disables it.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void geraGuiaRetencaoParaTransacaoExistente(Integer idTransacao, NotaFiscalServico servico, Usuario usuario) throws RemoteException, GenericException {
		if (idTransacao == null) {
			throw new GenericException("Nenhuma transação informada");
		}
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum serviço informado");
		}

		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			Transacao transacao = new Transacao();
			transacao.setIdTransacao(idTransacao);
			transacao = findByOnlyPrimaryKey(transacao, usuario);

			if (transacao == null || transacao.getIdTransacao() == null) {
				throw new GenericException("A transação não foi encontrada");
			}
			if (!Transacao.RECEITA.equals(transacao.getOperacao())) {
				throw new GenericException("A transação informada não é do tipo RECEITA");
			}

			if (!Transacao.ATIVO.equals(transacao.getStatus())) {
				throw new GenericException("A transação informada não está ATIVA");
			}
			if (!Transacao.ABERTO.equals(transacao.getSituacao())) {
				throw new GenericException("A transação informada não está ABERTA");
			}

			// AO RECALCULAR UMA GUIA, SERA NECESSARIO CANCELAR A NOTA EXISTENTE DA TRANSACAO
			String whereNF = "" + " 1=1 " + " and nf.nfse_status not in ('CANCELADA', 'CANCELADA_MANUALMENTE', 'DESCARTADA', 'CANCELADA_POR_EXCESSO_TENTATIVAS') " + " and nf.id_nota_fiscal in ( " + " \tselect "
					+ "\t\t\tnft.id_nota_fiscal " + "\t\tfrom " + "\t\t\ttb_nota_fiscal_transacao nft " + "\t\twhere " + "\t\t\tnft.id_nota_fiscal = nf.id_nota_fiscal "
					+ "\t\t\tand nft.id_transacao = " + transacao.getIdTransacao() + " ) ";
			// The query picks a note of this transaction that is not cancelled or discarded, if
			// any exists.
			NotaFiscal nf = findByPrimaryKey(new NotaFiscal(), usuario, whereNF);
			if (nf != null && nf.getIdNotaFiscal() != null) {

				if (NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfseStatus())) {
					throw new GenericException("A transação possui uma NFS-e autorizada");
				}

				// permissaoTodosStatus is true, so a note in any remaining status is cancelled
				// manually inside trxx.
				cancelamentoManual(nf, "Recalculo da Retenção de Tributos", true, usuario, trxx);
			}

			Perfil pagador = new Perfil();
			pagador.setIdPerfil(transacao.getIdPagador());
			pagador = findByOnlyPrimaryKey(pagador, usuario);

			if (!"JURIDICA".equals(pagador.getTipoPessoa())) {
				throw new GenericException("O pagador da transação não é uma pessoa jurídica");
			}

			TransacaoManager tm = new TransacaoManagerImpl();
			// The main item is the transaction's positive CONTA_RECEBER item on a SOMA plan, with
			// no reference or convenio, that no other item of the transaction exceeds in value. It
			// must not be a transferred-value line, and the transaction's reference transaction
			// must have no guide.
			String whereItem =
			// ITEM PRINCIPAL
			"".concat(" ti.id_transacao = ").concat(Integer.toString(transacao.getIdTransacao())).concat(" ") + " and ti.tipo = 'CONTA_RECEBER' "
					+ " and COALESCE(ti.id_referencia, 0) = 0 " + " and COALESCE(ti.aplica_convenio, 0) = 0 " + " and COALESCE(ti.id_convenio, 0) = 0 " + " and pc.operacao = 'SOMA' "
					+ " and ti.valor > 0 " + ""
					// SOMENTE O ITEM DE MAIOR VALOR NA TRANSACAO
					+ " and ti.id_transacao_item not in ( " + " \tselect " + "\t\t\tti2.id_transacao_item " + "\t\tfrom " + "\t\t\ttb_transacao_item ti2 "
					+ "\t\twhere " + "\t\t\tti2.id_transacao_item <> ti.id_transacao_item " + "\t\t\tand ti2.id_transacao = ti.id_transacao " + "\t\t\tand ti2.valor > ti.valor " + " ) " + ""
					+ " and lower(ti.descricao) not like '%(valor transferido da transação%' " + " and t.id_transacao_referencia not in ( " + " \tselect " + "\t\t\tnfgr2.id_transacao "
					+ "\t\tfrom " + "\t\t\ttb_nota_fiscal_guia_retencao nfgr2 " + "\t\twhere " + "\t\t\tnfgr2.id_transacao = t.id_transacao_referencia " + " ) ";

			TransacaoItem itemPrincipal = new TransacaoItem();
			itemPrincipal = findByPrimaryKey(itemPrincipal, trxx, usuario, whereItem);

			if (itemPrincipal == null || itemPrincipal.getIdTransacaoItem() == null) {
				throw new GenericException("Não foi encontrado o Item de serviço principal da Transação");
			}

			// INSERIR RETENCOES, SE EXISTIR DEDUCOES NA GUIA
			NotaFiscalGuiaRetencao guiaToInsert = NotaFiscalUtil.calcularGuiaRetencao(servico, itemPrincipal.getValor(), true);
			// A guide with no deductions adds nothing: old guides are still cancelled and their
			// items removed, but no new guide or item is written.
			boolean addNovoItem = guiaToInsert.getValorDeducoes() > 0;

			// CANCELAR AS GUIAS E OS ITENS ANTIGOS
			List<NotaFiscalGuiaRetencao> existentes = notaFiscalGuiaRetencaoManager.findGuiasRetencaoAtivasByIdTransacao(transacao.getIdTransacao(), null);
			if (!existentes.isEmpty()) {
				for (NotaFiscalGuiaRetencao nfgr : existentes) {
					// Each old guide is cancelled through alterarSituacaoGuiaRetencaoById, which
					// commits in its own transaction.
					this.alterarSituacaoGuiaRetencaoById(nfgr.getIdNotaFiscalGuiaRetencao(), NotaFiscalGuiaRetencaoSituacaoEnum.CANCELADA, usuario);
				}

				// REMOVE OS ITENS DE GUIA RETENCAO
				TransacaoItem item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				item.setTipo("GUIA_RETENCAO");
				ArrayList<TransacaoItem> toRemove = (ArrayList<TransacaoItem>) findByOthersFields(item, trxx, usuario);
				// The two flags passed to the removal are the negation of addNovoItem, so they
				// differ depending on whether new items follow.
				tm.removerTransacaoItens(transacao.getIdTransacao(), toRemove, "Recalculo da Retenção de Tributos", !addNovoItem, !addNovoItem, usuario, trxx);
			}

			// CASO SEJA NECESSARIO CRIAR A NOVA GUIA DE RECOLHIMENTO/RETENÇÃO
			if (addNovoItem) {
				// GERAR A GUIA DE RETENCAO
				guiaToInsert.setIdNotaFiscalGuiaRetencao(getGen(guiaToInsert, trxx));
				guiaToInsert.setIdTransacao(transacao.getIdTransacao());
				guiaToInsert.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guiaToInsert.setDadosBasicos(usuario, true);
				trxx.insert(guiaToInsert, usuario);

				// COPIAR OS ITENS DE RETENCAO PARA A LISTA DA TRANSACAO
				ArrayList<ITransacaoItem> tributos = new ArrayList<>();
				for (TransacaoItem ti : guiaToInsert.getItens()) {
					TransacaoItem tiClone = ti.cloneTransacaoItem();
					tiClone.setIdReferencia(guiaToInsert.getIdNotaFiscalGuiaRetencao());
					tributos.add(tiClone);
				}

				// The cloned retention items are added through TransacaoManager inside trxx,
				// pointing to the new guide id.
				transacao = tm.adicionarItensTransacao(transacao, tributos, usuario, trxx);

				// RECALCULAR MANUALMENTE OS BOLETOS
				ConfiguracaoFinanceiro configFinanc = new ConfiguracaoFinanceiro();
				configFinanc.setId_org(usuario.getId_org());
				configFinanc = super.findByCache(configFinanc, usuario);
				// Boletos are recreated unless the financial configuration's flag equals 1; a
				// missing configuration also recreates them.
				if (configFinanc == null || configFinanc.getNaoGeralBoletoAutomaticamenteAoAplicarConvenios() != 1) {
					// Only boletos changed today, linked to this transaction and now CANCELADO are
					// recreated, one new boleto per match with its payment method.
					String whereBol = ""
							+ " DATE(b.data_alteracao) = CURRENT_DATE() "
							+ " AND b.id_boleto IN ("
							+ " \t\tSELECT "
							+ "\t\t\tbt.id_boleto "
							+ "\t\tFROM "
							+ "\t\t\ttb_boleto_transacao bt "
							+ "\t\tWHERE "
							+ "\t\t\tbt.id_transacao IN (" + transacao.getIdTransacao() + ") "
							+ " ) ";
					Boleto boleto = new Boleto();
					boleto.setStatus(Boleto.CANCELADO);
					ArrayList<Boleto> boletos = (ArrayList<Boleto>) super.findByOthersFields(boleto, trxx, usuario, whereBol, null, null);

					for(Boleto b : boletos) {
						MetodoRecebimento mr = new MetodoRecebimento(b.getIdMetodoRecebimento());
						mr = findByOnlyPrimaryKey(mr, trxx, usuario);

						BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

						bm.criarBoleto(transacao, null, mr, false, usuario, trxx);
					}

				}
			}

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
	}

	/**
	 * Emits one note per retention guide. Each guide is reread as active; its service, company and
	 * transaction are loaded, and the taker is chosen by the same rules as geraNotaFiscal, except
	 * that a missing taker throws. The note's services value is the guide's liquid amount, with
	 * base and discounts 0, linked to the transaction at full share, and the guide receives the
	 * note id. It follows the own-or-caller transaction rule.
	 */
	@Override
	public void gerarNotasByGuias(ArrayList<NotaFiscalGuiaRetencao> guias, NotaFiscalServicoGateway config, Org org, Date dataCompetencia, boolean isLiberarParaTransmissao, String opcaoTipoResponsavel, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
		if (Validate.isEmpty(guias)) {
			throw new GenericException("Nenhuma guia informada para gerar a NFS-e");
		}

		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para gerar a NFS-e");
		}

		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();

			for (NotaFiscalGuiaRetencao guia : guias) {

				Integer idGuia = guia.getIdNotaFiscalGuiaRetencao();
				Integer idNota = guia.getIdNotaFiscal();

				// Reading the guide again through the guide manager skips a guide that was
				// cancelled after the caller collected it.
				guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(guia.getIdNotaFiscalGuiaRetencao(), trxx);

				if (guia == null) {
					throw new GenericException("Não foi encontrada guia para o id: " + idGuia + " da nota fiscal: " + idNota);
				}

				NotaFiscalServico servico = new NotaFiscalServico();
				servico.setIdNotaFiscalServico(guia.getIdNotaFiscalServico());
				servico = findByOnlyPrimaryKey(servico, usuario);

				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(servico.getIdNotaFiscalEmpresa());
				empresa = findByPrimaryKey(empresa, usuario);

				Transacao transacao = new Transacao();
				transacao.setIdTransacao(guia.getIdTransacao());
				transacao = findByPrimaryKey(transacao, usuario);

				// Determina o tomador conforme a opcao de responsavel escolhida
				Integer idPerfilTomador = transacao.getIdPagador();
				if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdResponsavel() != null ? transacao.getIdResponsavel() : transacao.getIdPagador();
				} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdResponsavel();
				} else if (NotaFiscal.UTILIZAR_SOMENTE_PAGADOR_TRANSACAO.equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdPagador();
				} else if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel) || NotaFiscal.UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)) {
					ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
					rf.setIdPagador(transacao.getIdPagador());
					rf.setId_org(org.getIdOrg());
					rf.setStatus(ResponsavelFinanceiro.ATIVO);

					String where = null;
					if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
						where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
					}
					ArrayList<ResponsavelFinanceiro> result = super.findByOthersFields(rf, usuario, where, null, 1);
					if (Validate.isNotEmpty(result)) {
						idPerfilTomador = result.get(0).getIdResponsavel();
					} else {
						if (NotaFiscal.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)) {
							idPerfilTomador = null;
						} else {
							idPerfilTomador = transacao.getIdResponsavel();
						}
					}
				}
				if (idPerfilTomador == null) {
					throw new GenericException("Não foi possível determinar o tomador da NFS-e");
				}

				// The emission time is now, possibly replaced by the competence date in
				// criaNotaFiscal.
				NotaFiscal nota = criaNotaFiscal(servico, empresa, org, usuario, new Timestamp(Calendar.getInstance().getTimeInMillis()), dataCompetencia, trxx);

				nota.setIdNotaFiscal(super.getGen(nota, trxx));
				nota.setIdPerfilTomador(idPerfilTomador);
				nota.setIdNotaFiscalGuiaRetencao(guia.getIdNotaFiscalGuiaRetencao());
				nota.setValorBaseCalculo(0D);
				nota.setValorServicos(guia.getValorLiquido());
				nota.setValorDescontoCondicionado(0D);
				nota.setValorDescontoIncondicionado(0D);
				nota.setValorEncagosRecebidosTransacao(0D);

				// The single link carries the guide's liquid value and ISS directly, so no share
				// calculation is needed.
				NotaFiscalTransacao nft = new NotaFiscalTransacao();
				nft.setIdNotaFiscalTransacao(super.getGen(nft, trxx));
				nft.setIdTransacao(guia.getIdTransacao());
				nft.setIdNotaFiscal(nota.getIdNotaFiscal());
				nft.setDadosBasicos(usuario, true);
				nft.setId_org(org.getIdOrg());
				nft.set_valor(guia.getValorLiquido());
				nft.setValorIssRetidoTransacao(guia.getValorIss());
				nft.setPercentualTransacao(100D);
				nft.setValorServicosTransacao(guia.getValorLiquido());
				nft.setValorIssTransacao(guia.getValorIss());
				nft.setValorIssRetidoTransacao(guia.getValorIss());

				ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
				transacoes.add(transacao);
				// Tags are processed against this one transaction after the services value is set.
				nota = processaTagsDiscriminacaoServicos(nota, servico, transacoes, usuario);

				trxx.insert(nota, usuario);
				trxx.insert(nft, usuario);
				// The guide points to its note, which lets later lookups find the note from the
				// guide.
				guia.setIdNotaFiscal(nota.getIdNotaFiscal());
				guia.setDadosBasicos(usuario, false);
				trxx.update(guia, usuario);

				nota = super.findByOnlyPrimaryKey(nota, trxx, usuario);
				// Release follows the same rule as regular emission: only when requested and when
				// validation of the reloaded note finds no errors.
				if (isLiberarParaTransmissao && Validate.isNullOrEmpty(NotaFiscalUtil.getErrosValidacao(nota, config))) {
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota.setProcessando(1);
					trxx.update(nota, usuario);
				}
				registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, "Nota Fiscal cadastrada com sucesso", null, null, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, usuario, trxx);
			}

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
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Copies a service and its plan-of-accounts links in one transaction. The copy gets a new id
	 * and "Cópia de " before its description, and every link gets a new id pointing to the copy.
	 */
	@Override
	public NotaFiscalServico copiarServico(NotaFiscalServico servico, Usuario usuario) throws RemoteException, GenericException {
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum serviço informado");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			servico = findByOnlyPrimaryKey(servico, usuario);
			NotaFiscalServico novo = (NotaFiscalServico) servico.clone();
			novo.setIdNotaFiscalServico(getGen(novo, trxx));
			novo.setDescricao("Cópia de " + novo.getDescricao());
			novo.setDadosBasicos(usuario, true);
			trxx.insert(novo, usuario);

			NotaFiscalServicoPlanoConta pc = new NotaFiscalServicoPlanoConta();
			pc.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());

			ArrayList<NotaFiscalServicoPlanoConta> planos = findByOthersFields(pc, usuario);
			for (NotaFiscalServicoPlanoConta aux : planos) {
				aux.setIdNotaFiscalServicoPlanoConta(getGen(aux, trxx));
				aux.setIdNotaFiscalServico(novo.getIdNotaFiscalServico());
				aux.setDadosBasicos(usuario, true);
				trxx.insert(aux, usuario);
			}

			trxx.commitTransaction();

			return novo;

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
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}
    
    /**
     * Batch polling step. It keeps the notes that can still change or are running and queries the
     * gateway by batch number. It then either numbers and transmits a batch the gateway does not
     * know, discards what waits for discard, or maps each note's row and dispatches it as for a
     * single note. Communication failures are logged and return the batch unsaved; validation and
     * other errors mark it INVALIDO with its notes ERRO_ENVIO_LOTE; authentication failures
     * propagate. Finally the batch is checked for completion and saved.
     */
    @Override
    public NotaFiscalLote processarLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException, ManagerSaasAuthenticationException{
        long startTime = System.currentTimeMillis();
        this.validarLote(lote);
        
        if(usuario == null || usuario.getIdUsuario() == null){
            throw new GenericException("Nenhum Usuário informado para esta operação.");
        } else if (config == null || config.getIdNotaFiscalServicoGateway() == null){
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
        }
        
        try{
            //Obtendo lote
            lote = this.findLoteById(lote, usuario);
            if(lote == null || lote.getIdNotaFiscalLote() == null){
                throw new GenericException("Nenhum Lote de NFS-e encontrado para esta operação.");
            }
            
            // A note is kept when it can still change or when it is still running, so a running
            // note in a final status is also revisited.
            lote.setNotas(lote.getNotas().stream()
                    .filter(nota -> this.isPodeAlterarNFSE(nota) || NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento()))
                    .collect(Collectors.toList()));
            
            // A batch left with no notes to process is finalized and saved at once.
            if(lote.getNotas().isEmpty()){
                System.out.println("THREAD ENVIO NOTAS POR LOTE: lote sem notas para processar");
                lote.setStatus(NotaFiscalLote.FINALIZADO);
                this.update(lote, usuario);
                return lote;
            }
            
            
            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(lote.getIdNotaFiscalEmpresa());
            empresa = super.findByOnlyPrimaryKey(empresa, usuario);
            
            if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
                throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
            }
            
            ManagerSaasService manter;
            String statusJacad = null;
            
            try{
                ManagerSaasServiceV2 saas = new ManagerSaasServiceV2Impl();
                List<NFSeConsulta> retorno = null;
                try{
                    retorno = this.findByLote(lote, config, empresa, usuario, saas);
                } catch (ManagerSaasAuthenticationException e){
                    throw e;
                } catch(Exception e){
                    e.printStackTrace();
                    this.registrarLogLote(lote, "Consulta por lote", "Erro de comunicação com o Manager Saas", e.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
                    return lote;
                }
                
                // The gateway does not know this batch yet while it awaits sending. Unless the
                // certificate has expired, numbers are assigned if any note lacks both RPS and
                // batch. The batch is then sent and queried again, and each returned row is
                // matched to a note by integration id.
                if(retorno != null && retorno.isEmpty() && StringUtil.in(lote.getStatus(), "AGUARDANDO_ENVIO")){ //caso não exista lote no CLOUD
                    if(empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
                        return lote; // se o certificado estiver vencido, sair fora
                    }
                    if(!Validate.eq(lote.getProcessando(), 1)){
                        lote.setProcessando(1);
                    }
                    //Validando numeração do Lote
                    
                    if(lote.getNotas().stream().anyMatch(nota -> Validate.isNullOrEmpty(nota.getNumeroRps()) && Validate.isNullOrEmpty(nota.getLote()))) {
                        // The first note's provider CNPJ drives the last-number query used for the
                        // whole batch.
                        ManagerSaasService managerSaas = new ManagerSaasServiceImpl();
                        NFSeConsulta ultimaNotaAutorizada = this.findUltimoRpsEmitido(lote.getNotas().get(0), usuario, managerSaas);
                        this.adicionarNumeroLote(lote, ultimaNotaAutorizada, usuario);
                        this.adicionarRpsNotas(lote, ultimaNotaAutorizada, usuario);
                    }
                    lote = transmitirLote(lote, config, empresa, usuario, saas);
                    try{
                        retorno = this.findByLote(lote, config, empresa, usuario, saas);
                        
                        for (NFSeConsulta nfSeConsulta : retorno) {
                            NotaFiscal nota = lote.getNotas().stream()
                                    .filter(nf -> nf.getIdNotaFiscal().toString().equals(nfSeConsulta.getIdintegracao()))
                                    .findFirst()
                                    .get();
                            
                            //inserir o handle na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getHandle())) {
                                nota.setHandle(nfSeConsulta.getHandle());
                            }
                            
                            //inserir o lote na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getNlote())) {
                                nota.setLote(nfSeConsulta.getNlote());
                            }
                            
                            //inserir o número RPS na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getNrps())) {
                                nota.setNumeroRps(nfSeConsulta.getNrps());
                            }

                            nota = this.processaRetornoTecnoSpeed(nota, nfSeConsulta, config);
                        }
                    } catch(ManagerSaasAuthenticationException msae){
                        throw msae;
                    } catch(Exception e){
                        e.printStackTrace();
                        this.registrarLogLote(lote, "Consulta por lote", "Erro de comunicação com o Manager Saas", e.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
                        return lote;
                    }
                } else {
                    // The gateway knows nothing and some notes await discard: only those notes are
                    // marked DESCARTADA locally and saved.
                    if(retorno != null && retorno.isEmpty() && lote.getNotas().stream().anyMatch(nfs -> NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nfs.getNfseStatus()))){
                        for (NotaFiscal notaFiscal : lote.getNotas()) {
                            if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(notaFiscal.getNfseStatus())) {
                                notaFiscal.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                                notaFiscal.setSituacao("INATIVA");
                                notaFiscal.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                notaFiscal.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                notaFiscal.setProcessando(0);
                                notaFiscal.setDadosBasicos(usuario, false);
                                this.update(notaFiscal, usuario);
                                statusJacad = NotaFiscal.NFSE_DESCARTADA;
                            }
                        }
                    } else {
                        for (NotaFiscal nota : lote.getNotas()) {
                            String idNotaFiscal = nota.getIdNotaFiscal().toString();

                            NFSeConsulta nfSeConsulta = !retorno.isEmpty() ? retorno.stream()
                                    .filter(nf -> idNotaFiscal.equals(nf.getIdintegracao()))
                                    .findFirst()
                                    .get() : new NFSeConsulta();


                            // A note with no row, or a row without a situation, is discarded
                            // locally when REGISTRADA or AGUARDANDO_CONSULTA; any other status
                            // only gets a log entry.
                            if (Validate.isNullOrEmpty(nfSeConsulta.getSituacao())) {
                                if (StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_REGISTRADA)) {
                                    System.out.println("Nota fiscal " + nota.getIdNotaFiscal() + " não existente no ManagerSAAS, marcando como DESCARTADA!");
                                    nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                    nota.setProcessando(0);
                                    nota.setDadosBasicos(usuario, false);
                                    nota = this.update(nota, usuario);
                                    continue;
                                } else if (StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_CONSULTA)) {
                                    System.out.println("Nota fiscal " + nota.getIdNotaFiscal() + " não existente no ManagerSAAS, marcando como DESCARTADA!");
                                    nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                    nota.setProcessando(0);
                                    nota.setDadosBasicos(usuario, false);
                                    nota = this.update(nota, usuario);
                                    continue;
                                }
                                this.registrarLog(nota, nota.getNfseStatus(), null, "Não foi possível obter o status do retorno da consulta pelo ID_INTEGRACAO: " + nota.getIdNotaFiscal(), null, null, usuario, null);
                            }
                        }
                    }
                }
                manter = new ManagerSaasServiceImpl();
                // Every kept note then takes its row's situation when recognised
                // (NFSE_INTEGRACAO_ERRO otherwise) and fills any missing batch, number, RPS and
                // handle. It is then dispatched by its previous status and saved.
                for (NotaFiscal nota : lote.getNotas()) {
                    String idNotaFiscal = nota.getIdNotaFiscal().toString();

                    NFSeConsulta nfSeConsulta = !retorno.isEmpty() ? retorno.stream()
                        .filter(nf -> idNotaFiscal.equals(nf.getIdintegracao()))
                        .findFirst()
                        .get() : new NFSeConsulta();

                    statusJacad = nota.getNfseStatus();
                    
                    if (NotaFiscal.isValidStatus(nfSeConsulta.getSituacao())){
                        nota.setNfseStatus(nfSeConsulta.getSituacao());
                    } else {
                        nota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
                        nota.setRetorno(StringUtil.coalesce(nota.getRetorno(), "") + " Status incorreto retornado: " + nfSeConsulta.getSituacao());
                    }

                    
                    if(Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(nfSeConsulta.getNlote())){
                        nota.setLote(nfSeConsulta.getNlote());
                        nota.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());
                    }
                    
                    if(Validate.isNullOrEmpty(nota.getNumero()) && !Validate.isNullOrEmpty(nfSeConsulta.getNnota())){
                        nota.setNumero(nfSeConsulta.getNnota());
                    }
                    
                    //Numero RPS
                    if(Validate.isNullOrEmpty(nota.getNumeroRps()) && !Validate.isNullOrEmpty(nfSeConsulta.getNrps())){
                        nota.setNumeroRps(nfSeConsulta.getNrps());
                    }
                    
                    //inserir o handle na nota
                    if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nfSeConsulta.getHandle())) {
                        nota.setHandle(nfSeConsulta.getHandle());
                    }
                    
                    processarNotaByStatus(statusJacad, nota, config, empresa, usuario, manter);
                    if(nota.getNfseStatus() != null){
                        nota.setDadosBasicos(usuario, false);
                        nota = this.update(nota, usuario);
                    }
                }
            } catch (UnirestException e){
                // Transport errors are only logged on the batch, which keeps its status for the
                // next run.
                e.printStackTrace();
                this.registrarLogLote(lote, lote.getStatus(), "Erro UnirestException durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            } catch (ManagerSaasValidacaoException e){
                e.printStackTrace();
                lote.setStatus(NotaFiscalLote.INVALIDO);
                lote.setProcessando(0);
                lote.setEnviado(0);
                lote.setRetorno(e.getMessage());
                for (NotaFiscal nota : lote.getNotas()) {
                    nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
                    nota.setProcessando(0);
                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                    this.update(nota, usuario);
                }
                this.registrarLogLote(lote, lote.getStatus(), "Erro durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            } catch (ManagerSaasAuthenticationException e){
                throw e;
            } catch (Exception e){
                e.printStackTrace();
                lote.setStatus(NotaFiscalLote.INVALIDO);
                lote.setProcessando(0);
                lote.setEnviado(0);
                lote.setRetorno(e.getMessage());
                for (NotaFiscal nota : lote.getNotas()) {
                    nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
                    nota.setProcessando(0);
                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                    this.update(nota, usuario);
                }
                this.registrarLogLote(lote, lote.getStatus(), "Erro durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            }
            
            // Completion is checked on the in-memory notes before the batch is saved.
            this.verificarLoteFinalizado(lote, usuario);
            
            lote.setDadosBasicos(usuario, false);
            lote = this.update(lote, usuario);
            System.out.println("fim processamento");
        } catch (ManagerSaasAuthenticationException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            throw new GenericException(e);
        }
        System.out.println("THREAD PROCESSAR LOTE: TIME: "+ (System.currentTimeMillis() - startTime) + " milliseconds");

        return lote;
    }

    /**
     * The batch number follows the gateway's last batch, and the local counter is set to it: last
     * batch 41 gives 42. When the gateway has no note at all, the next local counter value is
     * used.
     */
    private void adicionarNumeroLote(NotaFiscalLote lote, NFSeConsulta ultimaNotaAutorizada, Usuario usuario) throws GenericException, RemoteException {
        Integer numeroLote = null;
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNlote() != null) {
            numeroLote = Integer.valueOf(ultimaNotaAutorizada.getNlote());
            numeroLote++;
            executeQuery("update tb_generators set valor= " + numeroLote + " where gen = 'nfse_sequencia_lote" + StringUtil.retiraFormatacao(lote.get_cnpj()) + "' ", usuario);
        }
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() == null && ultimaNotaAutorizada.getNlote() == null) {
            numeroLote = QueryFactory.getGenerator().getGen("nfse_sequencia_lote" + StringUtil.retiraFormatacao(lote.get_cnpj()));
            System.out.println("Nao existe nfs-e no manager saas, utilizando o lote local -> " + numeroLote);
        }

        lote.setNumeroLote(numeroLote.toString());
    }

    /**
     * RPS numbers continue from the gateway's last RPS, one per note in list order. Last RPS 120
     * and three notes give 121, 122 and 123, and the counter and series are set to 123. Each note
     * also takes the batch number set just before, so adicionarNumeroLote must run first.
     */
    private void adicionarRpsNotas(NotaFiscalLote lote, NFSeConsulta ultimaNotaAutorizada, Usuario usuario) throws GenericException, RemoteException {
        Integer numeroRps = null;
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() != null) {
            numeroRps = Integer.valueOf(ultimaNotaAutorizada.getNrps());
            numeroRps++;
        }
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() == null && ultimaNotaAutorizada.getNlote() == null) {
            numeroRps = QueryFactory.getGenerator().getGen("nfse_sequencia_rps" + StringUtil.retiraFormatacao(lote.get_cnpj()));
            System.out.println("Nao existe nfs-e no manager saas, utilizando o rps local -> N. RPS -> " + numeroRps);
        }
        for (NotaFiscal notaFiscal : lote.getNotas()) {
            notaFiscal.setNumeroRps(numeroRps.toString());
            notaFiscal.setLote(lote.getNumeroLote());
            numeroRps++;
        }
        numeroRps--;
        executeQuery("update tb_generators set valor= "+numeroRps+" where gen = 'nfse_sequencia_rps"+StringUtil.retiraFormatacao(lote.get_cnpj())+"' ", usuario);
        if(lote.getIdNotaFiscalEmpresa() != null){
            executeQuery("update tb_nota_fiscal_empresa_serie set numero = '"+numeroRps+"' where id_nota_fiscal_empresa = '" + lote.getIdNotaFiscalEmpresa() + "' ", usuario);
        }
    }

    /**
     * A batch is complete when every note has a final status or ERRO_ENVIO_LOTE. It is then
     * FINALIZADO, or INVALIDO when any note was cancelled manually or for too many attempts,
     * discarded, or failed in the batch; two authorized notes and one discarded give INVALIDO. An
     * empty note list counts as complete, since allMatch on an empty stream is true.
     */
    private void verificarLoteFinalizado(NotaFiscalLote lote, Usuario usuario) {
        boolean loteFinalizado = lote.getNotas().stream()
                .allMatch(nota -> 
                    StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AUTORIZADA, NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
                                                        NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS, NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_DISPENSADA,
                                                        NotaFiscal.NFSE_DENEGADA, NotaFiscal.NFSE_ERRO_ENVIO_LOTE)
        );
        if(loteFinalizado){
            String loteStatus = NotaFiscalLote.FINALIZADO;
            if(lote.getNotas().stream()
                    .anyMatch(nota -> 
                    StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
                                                        NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_ERRO_ENVIO_LOTE)
                )){
                loteStatus = NotaFiscalLote.INVALIDO;
            }

            lote.setStatus(loteStatus);
            lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_CONCLUIDO);
            lote.setProcessando(0);
        }
    }
	
	/**
	 * Per-note dispatch used by processarLote, matching the one in processar. Notes now
	 * AGUARDANDO_ENVIO or ERRO_ENVIO_LOTE are left to the batch logic, and final statuses conclude
	 * processing at the end.
	 */
	private void processarNotaByStatus(String statusJacad, NotaFiscal nota,
			NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa,
			Usuario usuario, ManagerSaasService managerSaas) throws GenericException, RemoteException, SQLException {
		
		if(StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_AGUARDANDO_ENVIO, NotaFiscal.NFSE_ERRO_ENVIO_LOTE})) {
			return;
		}
		
		System.out.println("nota status: " + NotaFiscal.NFSE_AUTORIZADA + " " + nota.getNfseStatus());
		if(NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
			if(NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusJacad)) {
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nota = cancelar(nota, config, empresa, usuario, managerSaas);
				if(NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())){
					nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
				}
			}else {
				nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);				
			}
		}else if(NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
			nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
		}else if(NotaFiscal.NFSE_PENDENTE.equals(statusJacad) ||
				(NotaFiscal.NFSE_ENVIADA.equals(statusJacad) && !NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
			nota = resolve(nota, config, empresa, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusJacad)) {
			nota = descartar(nota, config, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_REGISTRADA.equals(statusJacad)) {
			nota = resolve(nota, config, empresa, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_REJEITADA.equals(statusJacad) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
			nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? "" : nota.getMotivoCancelamento()) +"\nNota descartada automaticamente pelo JACAD.");
			nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			nota = descartar(nota, config, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_ERRO_ENVIO_LOTE.equals(statusJacad)) {
			// A note that was in batch error and now reports another non-final status is put back
			// to ERRO_ENVIO_LOTE and concluded.
			nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
			nota.setProcessando(0);
			nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
		}
		
		if(StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_AUTORIZADA, NotaFiscal.NFSE_CANCELADA, 
				NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
				NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_DISPENSADA, NotaFiscal.NFSE_DENEGADA}) &&
				!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
			nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
		}
		
	}
	
	/**
	 * Returns the company's existing batches of the given notes, each reloaded with all its notes,
	 * plus new batches for the notes that have none.
	 */
	@Override
	public List<NotaFiscalLote> findOrCreateLotesByEmpresaAndNotas(NotaFiscalEmpresa empresa, ArrayList<NotaFiscal> notas, Usuario usuario) throws GenericException, RemoteException {
        List<NotaFiscal> notasComLote = notas.stream()
            .filter(nota -> nota.getIdNotaFiscalLote() != null)
            .collect(Collectors.toList());
        
        StringBuilder where = new StringBuilder(" 1=1 ");
        where.append(" and nfl.id_nota_fiscal_lote in (" + StringUtil.commafyIds(
            notasComLote,"idNotaFiscalLote") + " )");
        where.append(" and nfl.id_nota_fiscal_empresa = " + empresa.getIdNotaFiscalEmpresa() + "  ");
        
        List<NotaFiscalLote> lotes = (List<NotaFiscalLote>) this.findByOthersFields(
            new NotaFiscalLote(), null, where.toString(), null, null);
        
        for (NotaFiscalLote notaFiscalLote : lotes) {
            NotaFiscal notaFiscal = new NotaFiscal();
            notaFiscal.setIdNotaFiscalLote(notaFiscalLote.getIdNotaFiscalLote());
            
            List<NotaFiscal> notasLote = (List<NotaFiscal>) this.findByOthersFields(notaFiscal, usuario);
            notaFiscalLote.setNotas(notasLote);
        }
        
        List<NotaFiscal> notasSemLote = notas.stream()
            .filter(nota -> nota.getIdNotaFiscalLote() == null)
            .collect(Collectors.toList());
            
        if(!notasSemLote.isEmpty()) {
            List<NotaFiscalLote> novosLotes = criarLotes(empresa, new ArrayList<>(notasSemLote), usuario);
            lotes.addAll(novosLotes);
        }
        
        return lotes;
    }
	
	/**
	 * Splits the notes into consecutive batches whose size depends on the gateway type. With a
	 * size of 50, 120 notes give batches of 50, 50 and 20. Each batch stores the sums of its
	 * notes' services, deductions and base, counting null as 0. It is inserted before its notes
	 * are updated to point to it; inserts and updates run one by one, with no shared transaction.
	 */
	@Override
	public List<NotaFiscalLote> criarLotes(NotaFiscalEmpresa empresa, ArrayList<NotaFiscal> notas, Usuario usuario) throws GenericException, RemoteException {
		// Dividir as notas em lotes conforme o tamanho de lote do gateway
		ArrayList<NotaFiscalLote> lotes = new ArrayList<NotaFiscalLote>();
		Integer lote = !GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway()) ? INotaFiscalGateway.LOTE_PLUGNOTAS : INotaFiscalGateway.LOTE_MANAGER_SAAS;
		for (int i = 0; i < notas.size(); i += lote) {
		    int endIndex = Math.min(i + lote, notas.size());
	        NotaFiscalLote notaFiscalLote = new NotaFiscalLote();
            notaFiscalLote.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
            notaFiscalLote.setStatus(NotaFiscalLote.AGUARDANDO_ENVIO);
            notaFiscalLote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_AGUARDANDO);
            notaFiscalLote.setProcessando(0);
            List<NotaFiscal> subLista = notas.subList(i, endIndex);
            
            Double valorTotalServico = 0D;
            Double valorTotalDeducoes = 0D;
            Double valorTotalBaseCalculo = 0D;
            for (NotaFiscal notaFiscal : subLista) {
            	valorTotalServico += notaFiscal.getValorServicos() != null ? notaFiscal.getValorServicos().doubleValue() : 0D;
            	valorTotalDeducoes += notaFiscal.getValorDeducoes() != null ? notaFiscal.getValorDeducoes().doubleValue() : 0D;
            	valorTotalBaseCalculo += notaFiscal.getValorBaseCalculo() != null ? notaFiscal.getValorBaseCalculo().doubleValue() : 0D; 
            }
            
            notaFiscalLote.setValorTotalServicos(valorTotalServico);
            notaFiscalLote.setValorTotalDeducoes(valorTotalDeducoes);
            notaFiscalLote.setValorTotalBaseCalculo(valorTotalBaseCalculo);
            
            notaFiscalLote.setDadosBasicos(usuario, true);
            notaFiscalLote = this.insert(notaFiscalLote, usuario);
            for (NotaFiscal notaFiscal : subLista) {
                notaFiscal.setIdNotaFiscalLote(notaFiscalLote.getIdNotaFiscalLote());
                notaFiscal.setDadosBasicos(usuario, false);
                this.update(notaFiscal, usuario);
            }
            
            // The batch holds a subList view of the caller's list rather than a copy.
            notaFiscalLote.getNotas().addAll(subLista);
			lotes.add(notaFiscalLote);
		}
		return lotes;
	}

	/**
	 * Reloads a batch by key and attaches every note pointing to it.
	 */
	@Override
	public NotaFiscalLote findLoteById(NotaFiscalLote lote, Usuario usuario)
			throws GenericException, RemoteException {
		
		NotaFiscalLote dbLote = this.findByOnlyPrimaryKey(lote, usuario);
		NotaFiscal nota = new NotaFiscal();
		nota.setIdNotaFiscalLote(dbLote.getIdNotaFiscalLote());
		dbLote.setNotas((List<NotaFiscal>)findByOthersFields(nota, null));
		
		return dbLote;
	}

	/**
	 * Lets a user push one note through processar at once. Expired certificates, the DSF standard
	 * and gateways with sequential sending are refused, while notes awaiting release or already
	 * final return silently. Unless the note is REJEITADA, the taker's city IBGE code (when the
	 * gateway requires it) and a physical person's CPF are checked, and all problems are reported
	 * together.
	 */
	@Override
	public void forcarProcessamentoNotaFiscal(NotaFiscal nota, Usuario usuario)
			throws GenericException, RemoteException, NotaFiscalValidacaoException {
		// BUSCAR A EMPRESA DA NOTA PARA VERIFICAR SUAS CONFIGURA\u00c7\u00d5ES DE ENVIO
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
		empresa = this.findByOnlyPrimaryKey(empresa, usuario);
		
		if(empresa.getDataVencimentoCertificado() != null ){
			if(DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1){
				throw new GenericException("Certificado para emiss\u00e3o de notas venceu, favor entre em contato com o suporte para renova\u00e7\u00e3o do mesmo. ");
			} 
		}
		if(NotaFiscalEmpresa.DSF.equals(empresa.getPadraoNfse())) {
			throw new GenericException("No padr\u00e3o DSF voc\u00ea precisa aguardar o envio autom\u00e1tico das notas para manter a sequ\u00eancia da numera\u00e7\u00e3o do RPS");
		}
		
		if(Validate.eq(empresa.get_envioSequencial(), 1)) {
			throw new GenericException("Notas de gateways com Envio Sequencial n\u00e3o podem for\u00e7ar processamento. ");
		}
		
		if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ||
		   NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()) ||
		   NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())) {
			return;
		}
		
		if(empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		configGateway = this.findByOnlyPrimaryKey(configGateway, usuario);
		
		if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		
		//valida\u00e7\u00e3o dos dados do tomador (cidade e CPF)
		
		if(!NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
			 String msg = "";
			if(Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1)) {
				if(nota.get_idCidadeTomador() == null) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui uma cidade de endere\u00e7o;\n";
				}else if (Validate.isNullOrEmpty(nota.get_codigoIBGECidadeTomador())) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui o c\u00f3digo IBGE informado para a sua cidade de endere\u00e7o;\n";
				}
			}
			
			if ("FISICA".equals(nota.get_tipoPessoaTomador())) {
				if (Validate.isNullOrEmpty(nota.get_cpfTomador())) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui o CPF informado;\n";
				}else {
					if (!ValidarCPF.validarCPF(nota.get_cpfTomador(), true)) {
						msg += "-O perfil do tomador "+nota.get_nomeTomador()+" est\u00e1 com o CPF incorreto;\n";
					}
				}
			}

			if(!"".equals(msg)) {
				throw new NotaFiscalValidacaoException(msg);
			}
		}
		
		// The forced run is logged before processing, which also adds one attempt.
		this.registrarLog(nota, "Processamento for\u00e7ado", "For\u00e7ando processamento da Nota Fiscal", null, nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
		
		// processar receives a null org; none of its shown steps read it.
		this.processar(nota, configGateway, usuario, null);
	}

	/**
	 * Background loop for sequential gateways. Consecutive notes of the same company, gateway and
	 * issuing user reuse the loaded objects. Companies found with an expired certificate are
	 * remembered and their notes skipped. Each note is polled through processarSequencial until it
	 * reaches a final status, hits the gateway's attempt limit or is found awaiting release;
	 * errors for one note are printed and the loop moves on.
	 */
	public void processarNotasSequencialmente(List<NotaFiscal> notas, ILogger logger) throws RemoteException, GenericException {

		Usuario usuario = null;
		NotaFiscalEmpresa empresa = null;
		NotaFiscalServicoGateway configGateway = null;
		Map<Integer, Integer> empresaDataExpirada = new TreeMap<Integer, Integer>();

		for(NotaFiscal nota : notas) {
			if(!NotaFiscal.isValidStatus(nota.getNfseStatus())) {
				logger.print("Status inválido encontrado: " + nota.getNfseStatus());
				continue;
			}

			// A company already known as expired is skipped only for notes without an RPS; the
			// first of its notes that already has an RPS ends the whole run.
			if(!empresaDataExpirada.containsKey(nota.getIdNotaFiscalEmpresa())
					|| Validate.isNullOrEmpty(nota.getNumeroRps())) {

				if(empresaDataExpirada.containsKey(nota.getIdNotaFiscalEmpresa())) {
					System.out.println("ThreadNotaFiscalEnvioSequencial.run() id expirado");
					continue;
				}

				if(empresa == null || !empresa.getIdNotaFiscalEmpresa().equals(nota.getIdNotaFiscalEmpresa())) {
					empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					empresa = findByOnlyPrimaryKey(empresa, null);
				}

				if(configGateway == null || !configGateway.getIdNotaFiscalServicoGateway().equals(empresa.getIdNotaFiscalServicoGateway())) {
					configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
					// The server name is set on the lookup object before the gateway configuration
					// is read by key.
					configGateway.setIpServidorProcessamento(Application.getInstance().getServerName());
					configGateway = findByOnlyPrimaryKey(configGateway, null);
				}

				if(configGateway == null) {
					System.out.println("ThreadNotaFiscalEnvioSequencial.run() Configuracao do gateway da empresa nao encontrado");
					continue;
				}

				if(empresa.getDataVencimentoCertificado() != null)
					if(DateUtil.compareOnlyDates(
							DateUtil.getCurrentDate(),
							empresa.getDataVencimentoCertificado()
							) == 1) {
						empresaDataExpirada.put(empresa.getIdNotaFiscalEmpresa(),
								empresa.getIdNotaFiscalEmpresa());
						System.out.println("ThreadNotaFiscalEnvioSequencial.run() add to empresa expirada");
						continue;
					}

				if(usuario == null || !usuario.getIdUsuario().equals(nota.getIdUsuarioEmissao())) {
					usuario = new Usuario(nota.getIdUsuarioEmissao());
					usuario = findByOnlyPrimaryKey(usuario, null);
				}

				try {
					logger.print("PROCESSANDO A NOTA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
					logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());

					// For Maringá, a note still waiting to send whose emission is more than 10
					// days from today gets its emission reset to now. A gap of 12 days is reset;
					// 10 is kept.
					int diff = Math.abs(DateUtil.diferencaDiasV2(DateUtil.getSQLDate(), DateUtil.getSQLDate(nota.getDataEmissao())));
					if(Validate.eq(empresa.getConfigCidadeMaringa(), 1) && NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus()) && diff > 10 ) {
						nota.setDataEmissao(DateUtil.getTimestamp());
						nota.setDadosBasicos(usuario, false);
						nota = update( nota, usuario );
					}
					// The loop leaves only through its breaks, a final status, attempts reaching
					// the gateway limit or a note awaiting release, or through an exception caught
					// below.
					while(true) {
						// recarrega a nota a cada ciclo, pois o status pode ter mudado
						nota = findByOnlyPrimaryKey(nota, usuario);

						logger.print("NOTA STATUS : " + nota.getNfseStatus());

						if(StringUtil.in(nota.getNfseStatus(),
								NotaFiscal.NFSE_AUTORIZADA,
								NotaFiscal.NFSE_CANCELADA,
								NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
								NotaFiscal.NFSE_DESCARTADA,
								NotaFiscal.NFSE_DISPENSADA,
								NotaFiscal.NFSE_DENEGADA,
								NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS)) {

							if(!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
								nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setDadosBasicos(usuario, false);
								update(nota, usuario);
							}
							break;
						}

						// Attempts are the note's log rows. Reaching the gateway's limit cancels
						// the note and lowers the RPS and batch counters by one each.
						if(Validate.ge(getQuantidadeTentativas(nota.getIdNotaFiscal(), usuario), configGateway.getQuantidadeTentativasParaRejeicao())){
							// cancela a nota que atingiu o limite de tentativas e devolve as sequencias de rps e lote
							String msg = "Nfs-e cancelada por atingir a quantidade máxima de tentativas" ;
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
							nota.setProcessando(0);
							nota.setSituacao("INATIVA");
							nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS);
							nota.setRetorno(Validate.isNullOrEmpty(nota.getRetorno()) ? msg : nota.getRetorno() + "\n" + msg);
							nota.setDadosBasicos(usuario, false);
							update(nota, usuario);

							executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_rps" + StringUtil.retiraFormatacao(empresa.getCnpj()) + "' ", usuario);
							executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_lote" + StringUtil.retiraFormatacao(empresa.getCnpj()) + "' ", usuario);
							break;
						}

						boolean isAtualizar = false;
						// A note awaiting release is parked as waiting and leaves the loop; a note
						// awaiting sending is marked running before each step.
						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ) {
							nota.setProcessando(0);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
							isAtualizar = true;
						} else if(NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())){
							nota.setProcessando(1);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
							isAtualizar = true;
						}

						if(isAtualizar) {
							nota.setDadosBasicos(usuario, false);
							update( nota, usuario );
						}
						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus())) {
							break;
						}
						// método é synchronized, se o processo ja tiver executando ele fica realizando um wait, e processa um por vez
						nota = processarSequencial(nota, configGateway, usuario);
					}

					logger.print("NOTA PROCESSADA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
					logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());

				}catch(Exception ee) {
					ee.printStackTrace();
				}
			} else {
				System.out.println("ThreadNotaFiscalEnvioSequencial.run() numero de rps expirado");
				break;	
			}
		}
	}

	/**
	 * Background loop for batch gateways, run as the gateway's default user. It builds or finds
	 * the batches for the notes and polls each through processarLote until the batch is
	 * FINALIZADO, REJEITADO or INVALIDO, or still awaits sending with an expired certificate.
	 * Before each step, notes are flagged by status and those over the attempt limit are
	 * cancelled. An authentication failure is logged on the batch and ends the whole run; other
	 * errors move on to the next batch.
	 */
	public void processarNotasPorLote(List<NotaFiscal> notas, NotaFiscalEmpresa empresa, ILogger logger) throws RemoteException, GenericException, ManagerSaasAuthenticationException{

		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		configGateway.setIpServidorProcessamento(Application.getInstance().getServerName());
		configGateway = findByOnlyPrimaryKey(configGateway, null);

		if(configGateway == null) {
			throw new GenericException("Configuração do gateway não encontrado para a empresa.");
		}

		if(configGateway.getIdUsuarioPadrao() == null) {
			throw new GenericException("Usuario padrão não encontrado nas configuracoes do gateway da empresa.");
		}

		Usuario usuario = findByOnlyPrimaryKey(new Usuario(configGateway.getIdUsuarioPadrao()), null);
		List<NotaFiscalLote> lotes = findOrCreateLotesByEmpresaAndNotas(empresa, (ArrayList<NotaFiscal>) notas, usuario);

		for(NotaFiscalLote lote : lotes) {

			try {
				logger.print("PROCESSANDO O LOTE: " + lote.getNumeroLote() + " LOTE STATUS: " + lote.getStatus());
				logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());

				while(true){
					List<NotaFiscal> tempNotas = lote.getNotas();

					lote = findLoteById(lote, usuario);

					// When the reload finds no notes, the batch keeps the notes it held before, so
					// the status checks still have a list.
					if(lote.getNotas() != null && lote.getNotas().isEmpty())
						lote.setNotas(tempNotas);

					logger.print("LOTE STATUS : " + lote.getStatus());

					if(StringUtil.in(lote.getStatus(),
							NotaFiscalLote.FINALIZADO,
							NotaFiscalLote.REJEITADO,
							NotaFiscalLote.INVALIDO)) {

						// Concluding processing is set only when some note is still not concluded;
						// the batch is saved either way.
						boolean notasEmProcessamento = lote.getNotas().stream()
								.anyMatch(nota -> !NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento()));

						if(notasEmProcessamento) {
							lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_CONCLUIDO);
							lote.setProcessando(0);
						}

						lote.setDadosBasicos(usuario, false);	
						update(lote, usuario);

						logger.print("LOTE PROCESSADO: " + lote.getIdNotaFiscalLote() + " NFSE STATUS: " + lote.getStatus());
						logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());

						break;
					}

					boolean isAtualizar = false;
					for(NotaFiscal nota : lote.getNotas()) {
						if(!NotaFiscal.isValidStatus(nota.getNfseStatus())) {
							logger.print("Status inválido encontrado para a nota: " + nota.getNfseStatus());
							continue;
						}

						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ) {
							nota.setProcessando(0);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
							isAtualizar = true;
						} else if(NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())){
							lote.setProcessando(1);
							lote.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
							isAtualizar = true;
						} 

						// Notes over the attempt limit are cancelled here without touching the
						// counters, unlike the sequential loop.
						if(Validate.ge(getQuantidadeTentativas(nota.getIdNotaFiscal(), usuario), configGateway.getQuantidadeTentativasParaRejeicao())){
							String msg = "Nfs-e cancelada por atingir a quantidade máxima de tentativas" ;
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
							nota.setProcessando(0);
							nota.setSituacao("INATIVA");
							nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS);
							nota.setRetorno(Validate.isNullOrEmpty(nota.getRetorno()) ? msg : nota.getRetorno() + "\n" + msg);
							nota.setDadosBasicos(usuario, false);
							isAtualizar = true;
						}

						if(isAtualizar) {
							nota.setDadosBasicos(usuario, false);
							update( nota, usuario);
						}
					}

					lote = processarLote(lote, configGateway, usuario);

					// An expired certificate keeps the batch waiting and ends its loop, leaving it
					// for a later run.
					if(StringUtil.in(lote.getStatus(), "AGUARDANDO_ENVIO") && empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
						logger.print("CERTIFICADO VENCIDO, LOTE MANTIDO PARA UMA PROXIMA EXECUCAO: " + lote.getIdNotaFiscalLote());
						break;
					}
				}

			}catch (ManagerSaasAuthenticationException msae) {
				registrarLogLote(lote, lote.getStatus(), msae.getMessage(), msae.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
				throw msae;
			}catch(Exception ee) {
				ee.printStackTrace();
			}
			
			logger.print("PARTINDO PARA O PRÓXIMO LOTE: " + Calendar.getInstance().getTime());
		}
	}


	/**
	 * Atualiza o status da nota. Sem transação informada, abre uma própria,
	 * faz o commit e a fecha ao final.
	 */
	public void atualizarStatusNota(NotaFiscal nota, String status, Integer processando, String statusProcessamento, Transaction trxx, IUsuario usuario) throws GenericException, RemoteException {

		// A valid status replaces the stored one, while an invalid one turns into
		// NFSE_INTEGRACAO_ERRO with the value added to the reply. An empty status, an empty
		// processing status or a null processando leaves that field as stored. Only the note's id
		// is read from the argument; the stored row is reloaded and updated.
		boolean closeConnection = false;

		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				NotaFiscal dbNota = new NotaFiscal();
				dbNota.setIdNotaFiscal(nota.getIdNotaFiscal());
				dbNota = findByPrimaryKey(dbNota, null);
				if (!Validate.isNullOrEmpty(status)){
					if(NotaFiscal.isValidStatus(status)) {
						dbNota.setNfseStatus(status);
					}else {
						dbNota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
						dbNota.setRetorno(StringUtil.coalesce(dbNota.getRetorno(), "") + " Status incorreto retornado: " + status);
					}
				}

				if(!Validate.isNullOrEmpty(statusProcessamento)) {
					dbNota.setStatusProcessamento(statusProcessamento);
				}

				if(processando != null)
					dbNota.setProcessando(processando);

				trxx.update( dbNota, usuario );

				if (closeConnection)
					trxx.commitTransaction();

			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw (new GenericException(e));
			}
		} finally {
			try {
				if (closeConnection)
					trxx.closeConnection();

			} catch (SQLException e1) {
				e1.printStackTrace();
				throw (new GenericException(e1));
			}
		}
	}

	/**
	 * Puts every note of a batch back to AGUARDANDO_ENVIO with processing waiting, and the batch
	 * back to AGUARDANDO_ENVIO unsent. A batch with any final note, or with no notes, is refused.
	 * Each update and log is saved on its own.
	 */
	@Override
	public void liberarLoteParaTransmissao(NotaFiscalLote lote, Usuario usuario) throws GenericException, RemoteException {
		String statusAnterior = lote.getStatus();

		NotaFiscal query = new NotaFiscal();
		query.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());

		List<NotaFiscal> notas = findByOthersFields(query, usuario);

		if(notas != null && !notas.isEmpty()) {

			boolean hasNotaFinalizada = notas.stream()
					.anyMatch(nota -> StringUtil.in(
							nota.getNfseStatus(),
							NotaFiscal.NFSE_AUTORIZADA,
							NotaFiscal.NFSE_CANCELADA,
							NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
							NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
							NotaFiscal.NFSE_DESCARTADA,
							NotaFiscal.NFSE_DISPENSADA,
							NotaFiscal.NFSE_DENEGADA
							));

			if(hasNotaFinalizada)
				throw new GenericException("Existem notas finalizadas nesse lote. Não é possível liberar para transmissão");

			for(NotaFiscal nf: notas) {
				String statusNfseAnterior = nf.getNfseStatus();
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
				nf.setProcessando(0);
				nf.setDadosBasicos(usuario, false);
				super.update(nf, usuario);

				registrarLog(nf, NotaFiscal.NFSE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null, statusNfseAnterior, NotaFiscal.NFSE_AGUARDANDO_ENVIO, usuario, null);
			}

			lote.setStatus(NotaFiscalLote.AGUARDANDO_ENVIO);
			lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_AGUARDANDO);
			lote.setEnviado(0);
			lote.setProcessando(0);
			super.update(lote, usuario);

			registrarLogLote(lote, statusAnterior, "Lote liberado para transmissão por " + usuario.get_nomePerfil() + " ", null, statusAnterior, lote.getStatus(), usuario, null);
		}else {
			throw new GenericException("Não existem notas nesse lote.");
		}
	}

	/**
	 * Multiplies the services value by each approximate rate over 100: services of 1000 with a
	 * municipal rate of 2.0 give 20. A rate left null keeps that amount unset.
	 */
	private void calcularTributos(NotaFiscal nf, NotaFiscalServico servico) {
		Double valor = 0d;

		if (servico.getValorTributoMunicipalAproximado() != null) {
			valor = FinanceiroUtil.multiplica((servico.getValorTributoMunicipalAproximado() / 100.0), nf.getValorServicos(), 2);
			nf.setValorCalculadoTributoMunicipalAproximado(valor);
		}

		if (servico.getValorTributoFederalAproximado() != null) {
			valor = FinanceiroUtil.multiplica((servico.getValorTributoFederalAproximado() / 100.0), nf.getValorServicos(), 2);
			nf.setValorCalculadoTributoFederalAproximado(valor);
		}
	}

	/**
	 * Sets a guide's situation in a transaction opened and committed here, whatever transaction
	 * the caller holds.
	 */
	@Override
	public void alterarSituacaoGuiaRetencaoById(Integer idNotaFiscalGuiaRetencao,
												NotaFiscalGuiaRetencaoSituacaoEnum situacao, Usuario usuario) throws GenericException, RemoteException {
		if(usuario == null) {
			throw new GenericException("Informe um usuário");
		}

		if(situacao == null) {
			throw new GenericException("Informe um status para atualização");
		}

		NotaFiscalGuiaRetencao notaFiscalGuiaRetencao = findById(NotaFiscalGuiaRetencao.class, idNotaFiscalGuiaRetencao, null);
		if(notaFiscalGuiaRetencao == null) {
			throw new GenericException("Não foi encontrada guia de retenção para essa nota fiscal");
		}

		notaFiscalGuiaRetencao.setSituacao(situacao);
		notaFiscalGuiaRetencao.setDadosBasicos(usuario, false);

		Transaction trxx = DataModulo.newTransaction();
		try {
			try {
				trxx.startTransaction();
				trxx.update(notaFiscalGuiaRetencao, usuario);
				trxx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw (new GenericException(e));
			}
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw (new GenericException(e1));
			}
		}

	}

	/**
	 * Counts the note's rows in tb_nota_fiscal_log. Every logged step, including queries, failures
	 * and forced runs, counts as one attempt against the gateway's limit, and a null id gives
	 * null.
	 */
	@Override
	public Integer getQuantidadeTentativas(Integer idNotaFiscal, Usuario usuario) throws GenericException, RemoteException{
		if(idNotaFiscal == null)
			return null;

		return countNumberRowsQuery("SELECT count(*) from tb_nota_fiscal_log "
				+ "where id_nota_fiscal ='" + idNotaFiscal + "' ", usuario);
	}
}
